package fr.braratec.beatthegrid;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * Test and run setup shared by the tests: Robolectric's media player is told about the raw sounds,
 * and https requests are answered by a server on loopback.
 */
public final class TestSupport
{
	private static final String PORT_PROPERTY = "test.loopback.port";

	private TestSupport()
	{
	}

	/** Gives Robolectric's media player the media info of the game's raw sounds. */
	public static void registerSounds( Context context )
	{
		for( int id : new int[] { R.raw.validate_sound, R.raw.explosion1_sound, R.raw.tictac_sound } )
		{
			ShadowMediaPlayer.addMediaInfo( DataSource.toDataSource( "android.resource://" + context.getPackageName() + "/" + id ),
					new ShadowMediaPlayer.MediaInfo( 500, 0 ) );
		}
	}

	/**
	 * Serves one answer on 127.0.0.1 and routes every https request of the app to it: the request
	 * https://host/path reaches the server as /host/path. The app's URLs stay as they are.
	 */
	public static HttpServer serve( final int status, final String body ) throws IOException
	{
		routeHttpsToLoopback();
		// Port 0 picks any free port, which is published through the system property below.
		final HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/", exchange -> {
			final byte[] bytes = body.getBytes( StandardCharsets.UTF_8 );
			// -1 tells HttpServer there is no body; a length of 0 would mean a chunked reply.
			exchange.sendResponseHeaders( status, bytes.length == 0 ? -1 : bytes.length );
			try( OutputStream out = exchange.getResponseBody() )
			{
				out.write( bytes );
			}
		} );
		server.start();
		System.setProperty( PORT_PROPERTY, String.valueOf( server.getAddress().getPort() ) );
		return server;
	}

	/** Stops the server; later https requests reach a closed loopback port and fail. */
	public static void stop( HttpServer server )
	{
		// The port property stays set, so later requests go to the closed port.
		server.stop( 0 );
	}

	private static void routeHttpsToLoopback()
	{
		// The factory is global to the JVM and can be set once; the port is a system property so
		// that each class loader's copy of this class reads the same one.
		try
		{
			// Null for other protocols leaves them on their default handlers.
			URL.setURLStreamHandlerFactory( protocol -> !"https".equals( protocol ) ? null : new URLStreamHandler()
			{
				@Override
				protected URLConnection openConnection( URL url ) throws IOException
				{
					final String port = System.getProperty( PORT_PROPERTY );
					if( port == null )
					{
						throw new IOException( "No loopback server for " + url );
					}
					return new URL( "http://127.0.0.1:" + port + "/" + url.getHost() + url.getFile() ).openConnection();
				}
			} );
		}
		catch( Error alreadySet )
		{
			// Set by an earlier test: it reads the same property.
		}
	}
}
