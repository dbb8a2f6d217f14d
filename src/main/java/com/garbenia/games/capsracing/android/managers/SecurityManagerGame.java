/*
 * Builds a TLS socket factory that presents a client certificate from a PKCS12 asset and trusts
 * the server certificates in a BKS truststore asset. The result is cached on the instance, and the
 * method is synchronized so concurrent first calls build it only once.
 */
package com.garbenia.games.capsracing.android.managers;

import android.app.Activity;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SecurityManagerGame
{
	private SSLSocketFactory sslFactory = null;

	private Activity context;
	
	public SecurityManagerGame(Activity context)
	{
		this.context = context;
	}

	public synchronized SSLSocketFactory getTLSSocketFactory()
	{
		if ( sslFactory != null){
			return sslFactory;
		}
		
		try 
		{
			char[] passphrase_client = "CLIENT_KEYSTORE_PASSPHRASE".toCharArray();
			char[] passphrase_server = "SERVER_TRUSTSTORE_PASSPHRASE".toCharArray(); 

		    SSLContext ctx = SSLContext.getInstance("TLS");

		    KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
		    
		    // Client certificate keystore in PKCS12 format.
		    KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream ins = context.getAssets().open("certs/keystore/garbenia_client.p12");
			
		    try {
		        // The stream is closed in finally, so it is released even when the load fails.
		        ks.load(ins, passphrase_client);
		    } finally {
		        ins.close();
		    }
		    kmf.init(ks, passphrase_client);

		    TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		    ks = KeyStore.getInstance("BKS");
			ins = context.getAssets().open("certs/truststore/garbenia_server.truststore");
		    try {
		        ks.load(ins, passphrase_server);
		    } finally {
		        ins.close();
		    }
		    tmf.init(ks);

		    // Passing null for the SecureRandom makes the context use its default source of
		    // randomness.
		    ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		    
		    sslFactory = ctx.getSocketFactory();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// The default factory is not cached, so the next call tries again.
			return (SSLSocketFactory) SSLSocketFactory.getDefault();
		}
		
		return sslFactory;
	}
}
