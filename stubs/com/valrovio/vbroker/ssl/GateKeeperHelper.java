/*
 * Stand-in written from its callers (GateKeeper.initOrb, Manager.initCallback, the SSLHelper
 * interface) and the JSSE documentation: the original SSL package cannot be had. TLS through JSSE.
 * ssl_certificate: comma-separated X.509 files (PEM or DER), the server's own first, then its chain.
 * ssl_private_key: a PKCS#8 file (PEM or DER), encrypted when a password follows the '!'.
 * Client certificates, when requested, are checked by JSSE's default trust managers.
 */
package com.valrovio.vbroker.ssl;

import com.valrovio.vbroker.orb.ORB;

import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.omg.CORBA.INITIALIZE;

public class GateKeeperHelper implements com.valrovio.vbroker.gatekeeper.SSLHelper
{
    private static final char[] STORE_PASSWORD = "gatekeeper".toCharArray();

    private ORB _orb;
    private volatile boolean _requestClientCertificate;

    public GateKeeperHelper()
    {
    }

    public void init(ORB orb, Properties props)
    {
        _orb = orb;
    }

    /**
     * Builds the SSLContext from the files and sets orb.sslServerSocketFactory.
     * keyAndPassword is "keyfile!password"; the password may be empty.
     */
    public void addCertificate(String certificate, String keyAndPassword)
    {
        if(_orb == null)
        {
            throw new INITIALIZE("SSL helper used before init");
        }
        int bang = keyAndPassword.indexOf('!');
        String keyFile = (bang < 0 ? keyAndPassword : keyAndPassword.substring(0, bang)).trim();
        String password = bang < 0 ? "" : keyAndPassword.substring(bang + 1);

        Certificate[] chain = readCertificates(certificate);
        PrivateKey key = readKey(keyFile, password, chain[0].getPublicKey().getAlgorithm());
        try
        {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            ks.setKeyEntry("server", key, STORE_PASSWORD, chain);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            _orb.sslServerSocketFactory = new Factory(context.getServerSocketFactory());
        }
        catch(Exception e)
        {
            throw new INITIALIZE("SSL context set-up failed: " + e);
        }
    }

    public void requestClientCertificate()
    {
        _requestClientCertificate = true;
    }

    private static Certificate[] readCertificates(String files)
    {
        List<Certificate> chain = new ArrayList<Certificate>();
        for(String file : files.split(","))
        {
            file = file.trim();
            if(file.equals(""))
            {
                continue;
            }
            try
            {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                chain.addAll(cf.generateCertificates(new ByteArrayInputStream(Files.readAllBytes(Paths.get(file)))));
            }
            catch(Exception e)
            {
                throw new INITIALIZE("Cannot read SSL certificate " + file + ": " + e);
            }
        }
        if(chain.isEmpty())
        {
            throw new INITIALIZE("No SSL certificate in " + files);
        }
        return chain.toArray(new Certificate[0]);
    }

    private static PrivateKey readKey(String file, String password, String algorithm)
    {
        byte[] der;
        boolean encrypted;
        try
        {
            byte[] data = Files.readAllBytes(Paths.get(file));
            String text = new String(data, "ISO-8859-1");
            int begin = text.indexOf("-----BEGIN ");
            if(begin >= 0)
            {
                int bodyStart = text.indexOf("-----", begin + 11) + 5;
                encrypted = text.substring(begin, bodyStart).contains("ENCRYPTED");
                der = Base64.getMimeDecoder().decode(text.substring(bodyStart, text.indexOf("-----END", bodyStart)));
            }
            else
            {
                der = data;
                encrypted = !password.equals("");
            }
        }
        catch(Exception e)
        {
            throw new INITIALIZE("Cannot read SSL private key " + file + ": " + e);
        }
        if(encrypted && password.equals(""))
        {
            throw new INITIALIZE("SSL private key " + file + " is encrypted and no ssl_key_password is set");
        }
        try
        {
            if(encrypted)
            {
                EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
                // PBES2 names its real algorithm (e.g. PBEWithHmacSHA256AndAES_256) in its parameters
                String alg = info.getAlgParameters() != null ? info.getAlgParameters().toString() : info.getAlgName();
                Cipher cipher = Cipher.getInstance(alg);
                cipher.init(Cipher.DECRYPT_MODE,
                            SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec(password.toCharArray())),
                            info.getAlgParameters());
                der = info.getKeySpec(cipher).getEncoded();
            }
            return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(der));
        }
        catch(Exception e)
        {
            throw new INITIALIZE("Cannot " + (encrypted ? "decrypt" : "decode") + " SSL private key " + file
                                 + (encrypted ? " (wrong ssl_key_password?)" : "") + ": " + e);
        }
    }

    /**
     * Makes TLS server sockets; they ask for a client certificate when requestClientCertificate
     * was called (read at creation time).
     */
    private class Factory extends ServerSocketFactory
    {
        private final ServerSocketFactory _ssl;

        Factory(ServerSocketFactory ssl)
        {
            _ssl = ssl;
        }

        private ServerSocket setup(ServerSocket s)
        {
            ((SSLServerSocket) s).setWantClientAuth(_requestClientCertificate);
            return s;
        }

        public ServerSocket createServerSocket() throws IOException
        {
            return setup(_ssl.createServerSocket());
        }

        public ServerSocket createServerSocket(int port) throws IOException
        {
            return setup(_ssl.createServerSocket(port));
        }

        public ServerSocket createServerSocket(int port, int backlog) throws IOException
        {
            return setup(_ssl.createServerSocket(port, backlog));
        }

        public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException
        {
            return setup(_ssl.createServerSocket(port, backlog, address));
        }
    }
}
