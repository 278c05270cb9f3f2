/*
 * Runs an IIOP gatekeeper process: main reads an optional -props argument, builds an instance from
 * a properties file, then calls start and then ready. start brings up an admin ORB and BOA and
 * then a proxy ORB whose exterior Message or SSLMessage adapter hosts the Manager, whose
 * stringified IOR is written to a file. ready blocks until shutdown stops both ORBs, sets
 * _shutdown and calls notifyAll. A static initializer reads tagged fields from the GKstamp string
 * through extractTagFromStamp and may print a notice and exit the JVM before main runs. println
 * writes to System.out until the admin ORB is stored in _orb, and to that ORB's print stream
 * afterwards.
 */
package com.valrovio.vbroker.gatekeeper;

import com.valrovio.vbroker.orb.LicenseFrame;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * The GateKeeper
 **/


public class GateKeeper {

    /// for log messages
    public static final String _me = "IIOP GateKeeper" ;

    /**
     * Guarded by this object's monitor; ready waits on it and shutdown sets it.
     */
    private boolean _shutdown = false;
    private String _filename;
    private AdminImpl _admin;
    private Manager _mgr;
    private GateKeeperProperties _props;
    private int _debugLevel;
    /**
     * Admin-server ORB, set by startAdminServer, so it is null until start runs; println and
     * shutdownAdminServer depend on it.
     */
    private com.valrovio.vbroker.orb.ORB _orb;

	// For Evaluation License Expiry Check
	private static boolean evalExpired;

    static {

	// Check Stamp String Length
	if(checkStampStringLength() == false) {

		// Read Evaluation Data from Stamp
		byte[] productEvalData = null;
		byte[] buildDateTime = null;
		byte[] periodInDays = null;
		// Runs once at class load; each tag lookup reparses the whole stamp, and tag 55 is looked
		// up only when tag 54 is found.
		if((buildDateTime = extractTagFromStamp((short) 53)) != null) {
			if((productEvalData = extractTagFromStamp((short) 54)) == null
					|| (periodInDays = extractTagFromStamp((short) 55)) == null) {

				long periodMilliSeconds = 0;
				byte[] productType;
				if((productType = extractTagFromStamp((short) 51)) != null) {

					// new String(bytes, 0) maps each byte to one char with a zero high byte, and
					// the product type must match exactly.
					if( (new String(productType,0)).equals("Eval")) {

						try {

						byte[] metaDataPrivate40;
						if((metaDataPrivate40 = extractTagFromStamp((short) 2)) == null) {
							// A missing tag 2 takes the same path as an expired period.
							throw new Exception();
						}

						// Tag 2 is read as a decimal count of seconds and scaled to milliseconds;
						// non-numeric text throws NumberFormatException, which reaches the same
						// catch.
						periodMilliSeconds = Long.valueOf(new String(metaDataPrivate40,0)).longValue() * 1000;
						// expired once the stamped time lies a full day or more in the past
						if(((periodMilliSeconds - System.currentTimeMillis()) / 86400000) < 0) {
							throw new Exception();
						}

						} catch(Exception excp) {

							try {

								String[] lines = {
									"VALROVIO SOFTWARE, INC.",
									"",
									GateKeeper.getVersion()
								};

								StringBuffer buf = new StringBuffer();
								for (int i = 0; i < lines.length; i++) {
									// Centres each line in 80 columns by prepending (80 - length)
									// / 2 spaces, so a 20-character line gets 30 spaces; a line of
									// 80 or more characters gets none.
									int spaces = (80 - lines[i].length()) / 2;
									for (int j = 0; j < spaces; j++)
										buf.append(' ');
									buf.append(lines[i]);
									buf.append('\n');
								}
								buf.append("\n");

								// The frame reference is not kept; if building the text or the
								// frame throws, the plain stderr message is printed instead.
								LicenseFrame frame = new LicenseFrame(buf.toString());



							} catch(Exception excpt) {

								System.err.println("License has expired.");

							}

							// Both the frame path and the stderr path end the same way: the flag
							// is set and the JVM exits with status 1.
							evalExpired = true;
							System.exit(1);
						}
					}
				} else {
						// No product type in the stamp
						System.err.println("This product might not have been installed");
						System.err.println(" correctly. Please use the product installer");
						System.err.println(" to install the product.");
						// A stamp without tag 51 stops the process with status 1 during class
						// loading.
						System.exit(1);
				}

			}
		}
	}
    }

    /**
    * Start the gatekeeper
    */
    public static void main(String args[]) {
        // get command line properties
        String props = null;
        // Arguments must come as pairs of -props and a value; any other argument, or a trailing
        // -props with no value, prints usage and exits, and a repeated -props keeps the last
        // value.
        for(int i=0; i < args.length; i++)
        {
            if("-props".equals(args[i]) && i < (args.length-1))
            {
                props = args[++i];
    }
    else
    {
        System.out.println("usage: GateKeeper [-props <property file name>]");
                System.exit(1);
    }
        }
        // Without -props this falls back to gatekeeper.properties in the working directory without
        // checking that it exists; a named file that is missing gives null and an exit.
        String propsFile = initPropsFile(props);
        if(propsFile == null)
        {
            System.out.println("Can not find property file: " + props);
            System.exit(1);
        }
        GateKeeper gk = new GateKeeper(propsFile);
        try
        {
            // ready returns only after another thread calls shutdown; the admin servant is built
            // with this instance.
            gk.start();
            gk.ready();
            // Printed only when log_level yields a debug level above zero.
            gk.println(_me + " completed: " + new Date());
        }
        catch(Exception e)
        {
            gk.println(_me + " failed: ");
            gk.println(e);
            System.exit(1);
        }
    }

    /**
     * Every constructor wraps its source in GateKeeperProperties and calls init before start can
     * use it; only this one records a filename.
     */
    public GateKeeper(String filename) {
        _filename = filename;
        _props = new GateKeeperProperties(_filename);
        _props.init();
    }

    public GateKeeper() {
        _props = new GateKeeperProperties(System.getProperties());
        _props.init();
    }

    public GateKeeper(Properties props) {
        _props = new GateKeeperProperties(props);
        _props.init();
    }

    /**
     * Blocks waiting for shutdown()
     */
    public synchronized void ready()
    {
        // Re-checks the flag after each wakeup, so spurious wakeups and swallowed interrupts do
        // not end the wait.
        while(_shutdown != true)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                /* intentionally empty */
            }
        }
    }

    public synchronized void shutdown()
    {
        // The admin ORB stops first, then the proxy; if either throws, the flag stays false and
        // waiters keep blocking.
        shutdownAdminServer();
        shutdownProxyServer();
        _shutdown = true;
        notifyAll();
    }

    /**
    * Starts the Proxy and Admin servers
    */
    public synchronized void start()
    {
        // Must come first: println tests _debugLevel, and initHTTPContentType copies it into
        // HttpHandler.
        _debugLevel = GateKeeperProperties.getDebugLevel(_props.getProperty("log_level"));
        initHTTPContentType(_props);
        // The admin server starts before the proxy so that _orb exists and later messages go to
        // its print stream.
        startAdminServer(_props);
        println("Starting IIOP Proxy Server ... "); 
        startProxyServer(_props);
        println("IIOP Proxy Server is ready ... ");
        println("");
    }

    public void startAdminServer(Properties props)
    {
        Properties p = new GateKeeperProperties();
        String adminServerArgs[] = null;
        String adminServerArgsStr;
        // Maps admin_server_address, admin_server_port and log_file onto the OA and ORB property
        // names the admin ORB reads.
        p.put("OAipAddr", props.getProperty("admin_server_address"));
        p.put("OAport", props.getProperty("admin_server_port"));
        p.put("ORBdebugOutput", props.getProperty("log_file"));
        if((adminServerArgsStr = props.getProperty("admin_server_args")) != null)
        {
            // The args string is split by loadArgs for ORB.init; without it, null is passed as the
            // argument array.
            adminServerArgs = loadArgs(adminServerArgsStr);
        }
        com.valrovio.vbroker.orb.ORB orb = (com.valrovio.vbroker.orb.ORB) org.omg.CORBA.ORB.init(adminServerArgs,p);
        // The admin servant is made ready on a BOA of type TPool that uses the same properties.
        com.valrovio.vbroker.orb.BOA adminBoa = (com.valrovio.vbroker.orb.BOA) orb.BOA_init("TPool", p);
        _admin = new AdminImpl(this);
        adminBoa.obj_is_ready(_admin);
        _orb = orb;
        println("");
        println(getVersion() + " " + "IIOP GateKeeper" + " started: " + new Date());
        println("" + orb.java());
        println("" + orb.platform());
        println("");
    }

    public void shutdownAdminServer()
    {
        _orb.shutdown();
    }

    public void startProxyServer(Properties props)
    {
        // Order matters: initOrb registers the Message adapter factory that createExteriorAdapter
        // names in BOA_init, and the Manager must be ready on that BOA before its IOR is written.
        Properties p = buildORBProps(props);
        com.valrovio.vbroker.orb.ORB orb = (com.valrovio.vbroker.orb.ORB) org.omg.CORBA.ORB.init((String[])null,p);
        initOrb(orb,props);
        com.valrovio.vbroker.orb.BOA boa = createExteriorAdapter(orb,props);
        _mgr = new Manager(orb,props);
        _mgr.initCallback();
        boa.obj_is_ready(_mgr);
        writeExteriorIOR(orb,_mgr,props);
    }

    public void shutdownProxyServer()
    {
        _mgr.shutdown();
        // The proxy ORB is taken from the Manager because no field holds it; shutdown(false) does
        // not wait for pending requests to finish.
        org.omg.CORBA.ORB orb = _mgr._orb();
        orb.shutdown(false);
    }

    Properties buildORBProps(Properties props)
    {
        // Works on a clone so the flags added here stay out of the caller's properties.
        Properties p = (Properties) props.clone();
        if(props.getProperty("ORBgatekeeperIOR") != null)
        {
            p.put("ORBdisableGateKeeperCallbacks","true");
        }
        if(props.getProperty("log_file") != null)
        {
            p.put("ORBdebugOutput",props.getProperty("log_file"));
        }
        return p;
    }

    void initOrb(com.valrovio.vbroker.orb.ORB orb, Properties props)
    {
        orb.adapterManager().addAdapterFactory("Message",new com.valrovio.vbroker.gatekeeper.MessageAdapter());
        // override giop connection factory that blocks interior connections
        String min_port = props.getProperty("interior_min_forwarding_port");
        String max_port = props.getProperty("interior_max_forwarding_port");
        if( min_port != null && max_port != null )
        {
            // 28: class slot of the GIOP connection factory
            orb.updateClass(28,
                "com.valrovio.vbroker.gatekeeper.RestrictedGiopConnectionFactory");
        }
        // load ssl if requested
        boolean useSSL = PropertiesHelper.getBooleanProperty(props, "enable_ssl_on_exterior", false);
        if(useSSL == true)
        {
            try
            {
                // The SSL helper is loaded by name, so a missing SSL package shows up as
                // ClassNotFoundException and becomes INITIALIZE.
                SSLHelper sh = (SSLHelper) Class.forName("com.valrovio.vbroker.ssl.GateKeeperHelper").newInstance();
                String serverCert = PropertiesHelper.getStringProperty(props,"ssl_certificate","");
                String serverKey = PropertiesHelper.getStringProperty(props,"ssl_private_key","");
                String pass = PropertiesHelper.getStringProperty(props,"ssl_key_password","");
                boolean requestClientCertificate = PropertiesHelper.getBooleanProperty(props,"ssl_request_client_certificate",false);
                if(!serverCert.equals("") && !serverKey.equals(""))
                {
                    sh.init(orb,null);
                    // Key file and password are passed as one string joined by '!'.
                    sh.addCertificate(serverCert,serverKey + "!" + pass);
                    if(requestClientCertificate == true)
                    {
                        sh.requestClientCertificate();
                    }
                }
                else
                {
                    // INITIALIZE is an Exception, so the generic handler below catches this one,
                    // prints its stack trace and rethrows it as a new INITIALIZE carrying the
                    // text.
                    throw new INITIALIZE("No SSL certificates or key are specified");
                }
            }
            catch(ClassNotFoundException cnfe)
            {
                throw new INITIALIZE("No SSL package is available: " + cnfe.toString());
            }
            catch(InstantiationException ie)
            {
                throw new INITIALIZE("SSL package initialization failed: " + ie.toString());
            }
            catch(IllegalAccessException iae)
            {
                throw new INITIALIZE("SSL package initialization failed: " + iae.toString());
            }
            catch(Exception e)
            {
                e.printStackTrace();
                throw new INITIALIZE(e.toString());
            }
        }
        // register http handler
        boolean disableHTTP = PropertiesHelper.getBooleanProperty(props,"disable_http_service",false);
        if(disableHTTP == false)
        {
            try
            {
                // Throws InvalidName when no HandlerRegistry is registered, and that becomes
                // INITIALIZE.
                Object httpHandlerObject = orb.resolve_initial_references("HandlerRegistry");
                // default mime types
                HttpHandler.addProtocolPair(".txt","text/html");
                HttpHandler.addProtocolPair(".html","text/html");
                HttpHandler.addProtocolPair(".class","text/plain");
                HttpHandler.addProtocolPair(".gif","image/gif");
                HttpHandler.addProtocolPair(".jpg","image/jpeg");
                HttpHandler.addProtocolPair(".zip","text/plain");
                HttpHandler.addProtocolPair(".jar","text/plain");
                // register http handler with CLASSPATH settings
                StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path"),java.io.File.pathSeparator);
                while(st.hasMoreTokens())
                {
                    HttpHandler.addPath(orb,st.nextToken());
                }
                orb.protocolHandler(HttpHandler.class);
            }
            catch(InvalidName iname)
            {
                throw new INITIALIZE("Handler Registry not installed");
            }
        }
    }

    com.valrovio.vbroker.orb.BOA createExteriorAdapter(com.valrovio.vbroker.orb.ORB orb, Properties props)
    {
        GateKeeperProperties p = new GateKeeperProperties();
        try
        {
            // Any string starts with "", so every input property is copied; the exterior-specific
            // keys below then overwrite their entries.
            Enumeration exteriorProps = props.propertyNames();
            while(exteriorProps.hasMoreElements())
            {
                String prop = (String) exteriorProps.nextElement();
                if(prop.startsWith(""))
                {
                    p.put(prop,props.getProperty(prop));
                }
            }
        }
        catch(Exception e)
        {
            // Do nothing
        }
        p.put("OAipAddr", props.getProperty("exterior_address"));
        p.put("OAproxyIPaddr", props.getProperty("exterior_proxy_address"));
        p.put("OAproxyPort", props.getProperty("exterior_proxy_port"));
        p.put("log_level", props.getProperty("log_level"));
        boolean useSSL = PropertiesHelper.getBooleanProperty(props, "enable_ssl_on_exterior", false);
        if(useSSL == true)
        {
            // The same exterior_port, defaulting to 15000, becomes OAsslPort for SSL or OAport
            // otherwise, with the adapter type chosen to match.
            p.put("OAsslPort", PropertiesHelper.getStringProperty(props,"exterior_port","15000"));
            return (com.valrovio.vbroker.orb.BOA)orb.BOA_init("SSLMessage", p);
        }
        else
        {
            p.put("OAport", PropertiesHelper.getStringProperty(props,"exterior_port","15000"));
            return (com.valrovio.vbroker.orb.BOA)orb.BOA_init("Message", p);
        }
    }

    void writeExteriorIOR(com.valrovio.vbroker.orb.ORB orb, Manager m, Properties props)
    {
        // The default name is relative to the working directory, and FileWriter overwrites an
        // existing file.
        String iorFileName = PropertiesHelper.getStringProperty(props,"ior_file_name","gatekeeper.ior");
        try
        {
            File iorFile = new File(iorFileName);
            FileWriter fw = new FileWriter(iorFile);
            // finally closes the writer even if write fails; an IOException from opening, writing
            // or closing becomes INITIALIZE.
            try
            {
                fw.write(orb.object_to_string(m));
            }
            finally
            {
                fw.close();
            }
            println("IOR is written in " + iorFile.getAbsolutePath());
        }
        catch(IOException io)
        {
            throw new INITIALIZE("Can't write IOR to " + iorFileName);
        }
    }

    void initHTTPContentType(Properties props)
    {
        String s = props.getProperty("http_content_type");
        // Expects ext:type pairs separated by commas or spaces, for example
        // ".pdf:application/pdf"; a value of three characters or fewer is ignored.
        if(s != null && s.length() > 2 /* "x:y" */)
        {
            HttpHandler._debugLevel = _debugLevel;
            StringTokenizer st =  new StringTokenizer(s,", ");
            while(st.hasMoreTokens())
            {
                String tok = st.nextToken();
                int pos = tok.indexOf(':');
                // The colon must sit past index 1 and not be last: ".pdf:application/pdf" has pos
                // 4 and adds (".pdf", "application/pdf"), while "x:y" (pos 1) and ".pdf:" (colon
                // last) are skipped.
                if(pos > 1 /* ".ext" */ && pos < tok.length() - 1)
                {
                    HttpHandler.addProtocolPair(tok.substring(0,pos),tok.substring(pos+1));
                }
            }
        }
    }

    static String initPropsFile(String props)
    {
        if(props != null)
        {
            if(new File(props).exists())
            {
                return props;
            }
            return null;
        }
        return "gatekeeper.properties";
    }

    /**
     * convert string args separated by white space, commas or semicolons into a string array
     */
    public static String[] loadArgs(String args)
    {
        // For example, "-a 1,-b;2" gives {"-a", "1", "-b", "2"}; empty or separator-only input
        // gives an empty array.
        StringTokenizer st = new StringTokenizer(args, " \t,;");
        Vector v = new Vector();
        while(st.hasMoreTokens())
        {
            v.addElement(st.nextToken());
        }
        String ret[] = new String[v.size()];
        v.copyInto(ret);
        return ret;
    }

    private void println(String msg)
    {
        // Silent unless the debug level is above zero, so nothing is printed before start sets the
        // level.
        if(_debugLevel > 0)
        {
            if(_orb == null)
            {
                System.out.println(msg);
            }
            else
            {
                _orb.printStream().println(msg);
            }
        }
    }

    private void println(Throwable t)
    {
        if(_debugLevel > 0)
        {
            if(_orb == null)
            {
                t.printStackTrace(System.out);
            }
            else
            {
                t.printStackTrace(_orb.printStream());
            }
        }
    }
	
	// For Evaluation Version
	public static String getVersion() {

		// Builds "name [edition] (build)" from tags 4, 3 and 7, leaving out any tag that is
		// missing; with none found the result is an empty string.
		StringBuffer versionStrBuff = new StringBuffer();
		byte[] productName = null;
		if((productName = extractTagFromStamp((short) 4)) != null) {
			versionStrBuff.append(new String(productName, 0));
		}
		byte[] productEdition = null;
		if((productEdition = extractTagFromStamp((short) 3)) != null) {
			versionStrBuff.append(" [");
			versionStrBuff.append(new String(productEdition, 0));
			versionStrBuff.append("]");
		}
		byte[] buildNumber = null;
		if((buildNumber = extractTagFromStamp((short) 7)) != null) {
			versionStrBuff.append(" (");
			versionStrBuff.append(new String(buildNumber, 0));
			versionStrBuff.append(")");
		}

		return versionStrBuff.toString();
	}

	// Eval Check Helper Methods
	private static boolean checkStampStringLength() {
		return GKstamp.checkStampStringLength();
	}

	private static String getStampString() {
		return GKstamp.getStampString();
	}

	private static int getStampStringLength() {
		return GKstamp.getStampStringLength();
	}

	private static byte[] extractTagFromStamp(short lookforTagId) {

		// A true length check means the stamp is unusable, so no tag is returned.
		if( checkStampStringLength() ) {
			return null;
		}

		// The stamp must begin and end with four '@' characters.
		if(!getStampString().startsWith("@@@@")) {
			return null;
		}
		if(!getStampString().endsWith("@@@@")) {
			return null;
		}

		ByteArrayInputStream bais;
		byte[] byteArrStampTagInfo = new byte[getStampStringLength()];
		// The deprecated getBytes copies the low byte of each char into the buffer.
		getStampString().getBytes(0,byteArrStampTagInfo.length - 1,byteArrStampTagInfo,0);
		bais = new ByteArrayInputStream(byteArrStampTagInfo);

		int numberOfTags = 0;
		long encoded = 0x40;
		// Header layout: 11 bytes are skipped, one byte holds the tag count (one more than the
		// tags read), and 20 more bytes are skipped, so the first tag starts at offset 32.
		bais.skip(0xB);
		numberOfTags = bais.read();

		--numberOfTags;

		bais.skip(0x14);


		for(int tagNumber=1; tagNumber <= numberOfTags ; ++tagNumber) {

			// Each tag is an id byte, a control byte and a length byte; when the control byte has
			// bit 0x40 set, the length counts a checksum byte that comes next and is skipped.
			int tagID = bais.read();
			int tagControl = bais.read();
			int tagDataLength = bais.read();

			boolean encodedTagData = false;

			if( (tagControl & encoded) == encoded) {
				encodedTagData = true;
				--tagDataLength;
		bais.skip(1); //Skip checkSum Byte
			}

			byte[] tagData = new byte[tagDataLength];

			for(int dataByte=1; dataByte<=tagDataLength; ++dataByte) {
			
				tagData[dataByte-1] = (byte) bais.read();
			
			}

			byte[] returnTagData = null;

			if(encodedTagData == true) {

				// Decodes backwards: last = raw - seed, each middle byte = raw - (next decoded %
				// key) - seed, first = raw - seed - (last % key); for raw {20, 5, 3}, last is 10,
				// index 1 is 5 - 10 + 7 = 2 and the first is 20 + 7 - 10 = 17.
				long key = -13;
				long checkSumSeed = -7;

				int encodedDataLength = tagData.length;
				byte[] encodedData = new byte[encodedDataLength];
				encodedData[encodedDataLength-1] = (byte) (tagData[encodedDataLength-1] - checkSumSeed);
				encodedData[0] = (byte) (tagData[0] - checkSumSeed - (encodedData[encodedDataLength-1] % key));

				for(int byteIndex=encodedDataLength-2; byteIndex>0; --byteIndex) {

					encodedData[byteIndex] = (byte) (tagData[byteIndex] - (encodedData[byteIndex+1] % key) - checkSumSeed);

				}

				returnTagData = encodedData;
			
			}

			// Every earlier tag is read in full because its length locates the next tag; the first
			// tag with a matching id is returned.
			if(tagID == lookforTagId) {

				if(encodedTagData == true) {

					return returnTagData;

				} else {

					return tagData;

				}

			}

		} //End for loop

		return null;

	}

}
