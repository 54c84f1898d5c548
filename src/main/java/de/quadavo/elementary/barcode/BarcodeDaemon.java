/*
 * Runs a Camel REST service under Apache Commons Daemon. init takes the host name from the first
 * daemon argument, or uses localhost if there is none. start adds SystemRoutes to the one shared
 * static CamelContext and starts it, stop stops that context, and destroy only logs.
 */
package de.quadavo.elementary.barcode;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.camel.CamelContext;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonInitException;

public class BarcodeDaemon implements Daemon
{

    /**
     * Only init sets this, and SystemRoutes.configure reads it when start adds the routes, so init
     * has to run before start.
     */
    static String hostname;

    static CamelContext context = new DefaultCamelContext();
    static BarcodeDaemon service = new BarcodeDaemon();

    @Override
    public void init(DaemonContext dc) throws DaemonInitException, Exception
    {

        String[] args = dc.getArguments();
        // Any arguments after the first are ignored; for example, {"host1", "x"} gives hostname
        // "host1".
        if (args.length > 0)
        {
            hostname = args[0];
        }
        else
        {
            Logger.getLogger(BarcodeDaemon.class.getName()).log(Level.INFO, "none hostname given --> using \"localhost\"");
            hostname = "localhost";
        }

        Logger.getLogger(BarcodeDaemon.class.getName()).log(Level.INFO, "initializing BarcodeDaemon listening on \"" + hostname + "\"");
    }

    @Override
    public void start() throws Exception
    {

        Logger.getLogger(BarcodeDaemon.class.getName()).log(Level.INFO, "starting camel route...");
        // Adding the routes calls configure, which reads hostname, so this step belongs here and
        // not in init.
        context.addRoutes(new SystemRoutes(context));
        context.start();
    }

    @Override
    public void stop() throws Exception
    {
        Logger.getLogger(BarcodeDaemon.class.getName()).log(Level.INFO, "stopping camel route...");
        context.stop();
    }

    @Override
    public void destroy()
    {
        Logger.getLogger(BarcodeDaemon.class.getName()).log(Level.INFO, "BarcodeDaemon destroyed.");
    }

    /**
     * These static entry points act on the single shared service instance and do not run init.
     */
    public static void start(String[] args) throws Exception
    {
        service.start();
    }

    public static void stop(String[] args) throws Exception
    {
        service.stop();
    }

    public static void destroy(String[] args)
    {
        service.destroy();
    }

}
