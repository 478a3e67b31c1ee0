package musicserver;

import com.googlecode.jsonrpc4j.JsonRpcBasicServer;
import com.iring.dao.MusicDao;
import com.iring.entity.Music;
import com.iring.rpc.MusicRpc;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the music server that the app names: it answers musicDao.pageBySpecial over
 * JSON-RPC at /tangshi/v4 on port 8081 and serves, on port 9900, a tiny audio file of its own for
 * each url of its catalogue. The catalogue (id, name, url, specialid, order: a tab-separated line
 * each) is stubs/server/catalogue.tsv, or the file named as the first argument.
 */
public class MusicServer implements MusicDao {
	public static final String CATALOGUE = "stubs/server/catalogue.tsv";
	private final List<Music> catalogue;

	public MusicServer(List<Music> catalogue) {
		this.catalogue = catalogue;
	}

	@Override
	public MusicRpc pageBySpecial(int specialId, int pageSize, int page) {
		List<Music> author = new ArrayList<Music>();
		for (Music m : catalogue) {
			if (m.getSpecialid() == specialId)
				author.add(m);
		}
		int from = Math.min(page * pageSize, author.size());
		MusicRpc rpc = new MusicRpc();
		rpc.setDatas(new ArrayList<Music>(author.subList(from, Math.min(from + pageSize, author.size()))));
		return rpc;
	}

	public static List<Music> read(Path file) throws IOException {
		List<Music> l = new ArrayList<Music>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\t");
			Music m = new Music();
			m.setId(Integer.parseInt(f[0]));
			m.setName(f[1]);
			m.setUrl(f[2]);
			m.setSpecialid(Integer.parseInt(f[3]));
			m.setOrder(Integer.parseInt(f[4]));
			l.add(m);
		}
		return l;
	}

	/** Binds both ports on this machine's loopback and serves in the background. */
	public static void start(Path file) throws IOException {
		List<Music> catalogue = read(file);
		// The app calls the service musicDao's methods as "musicDao.<method>".
		JsonRpcBasicServer rpc = new JsonRpcBasicServer(new MusicServer(catalogue), MusicDao.class) {
			@Override
			protected String getMethodName(String methodName) {
				return methodName.replaceFirst("^musicDao\\.", "");
			}
		};
		InetAddress lo = InetAddress.getLoopbackAddress();
		HttpServer api = HttpServer.create(new InetSocketAddress(lo, 8081), 0);
		api.createContext("/tangshi/v4", ex -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			rpc.handleRequest(ex.getRequestBody(), out);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			send(ex, 200, out.toByteArray());
		});
		HttpServer media = HttpServer.create(new InetSocketAddress(lo, 9900), 0);
		media.createContext("/", ex -> {
			for (Music m : catalogue) {
				if (m.getUrl().equals(ex.getRequestURI().getPath())) {
					ex.getResponseHeaders().set("Content-Type", "audio/wav");
					send(ex, 200, wav(m.getId()));
					return;
				}
			}
			send(ex, 404, new byte[0]);
		});
		api.start();
		media.start();
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** A quarter second of 8 kHz, 8-bit mono tone, its pitch set by the item's id. */
	static byte[] wav(int id) {
		int n = 2000;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		le(b, 36 + n, 4);
		b.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		le(b, 16, 4);
		le(b, 1, 2);
		le(b, 1, 2);
		le(b, 8000, 4);
		le(b, 8000, 4);
		le(b, 1, 2);
		le(b, 8, 2);
		b.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		le(b, n, 4);
		for (int i = 0; i < n; i++)
			b.write(128 + (int) (60 * Math.sin(2 * Math.PI * (300 + 10 * (id % 50)) * i / 8000)));
		return b.toByteArray();
	}

	private static void le(ByteArrayOutputStream b, int v, int bytes) {
		for (int i = 0; i < bytes; i++)
			b.write(v >> (8 * i));
	}

	public static void main(String[] args) throws IOException {
		start(Paths.get(args.length > 0 ? args[0] : CATALOGUE));
		System.out.println("music server: JSON-RPC on port 8081, media on port 9900");
	}
}
