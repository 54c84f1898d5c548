/*
 * Defines one Camel route that accepts PUT /barcode through Jetty REST on port 55556 and passes
 * each body to MyBarcode.processBarcodes.
 */
package de.quadavo.elementary.barcode;

import org.apache.camel.CamelContext;
import org.apache.camel.builder.RouteBuilder;

public class SystemRoutes extends RouteBuilder
{

    String timeout = "?timeout=0";

    public SystemRoutes()
    {
    }

    public SystemRoutes(CamelContext context)
    {
        super(context);
    }

    @Override
    public void configure()
    {

        // The host is read when configure runs, so BarcodeDaemon.hostname has to be set by then.
        restConfiguration().component("jetty").host(BarcodeDaemon.hostname).port(55556);

        from("rest://put:/barcode" + timeout).routeId("barcode")
                .bean( new MyBarcode(), "processBarcodes");
    }

}
