// Stand-in servers for the app's http:// addresses, in one program on a free loopback port that the
// JVM reaches as its http proxy. It serves the library, the catalogues and their zips, the search,
// the map of centres (all from the data in stubs/data, images drawn from their names) and a plain
// stand-in for Twitter's OAuth 1.0a and status update that keeps what was posted.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ServidorStub {
	private static ServidorStub instancia;

	/** The statuses posted to the Twitter stand-in, in order. */
	public final List<String> tweets = new CopyOnWriteArrayList<>();
	/** Paths requested, "host/path", so that a run can see what the app asked for. */
	public final List<String> peticiones = new CopyOnWriteArrayList<>();

	private final HttpServer server;
	private final Map<String, String> verificadores = new ConcurrentHashMap<>();

	private static final Pattern TAMANO = Pattern.compile("/(\\d+)x(\\d+)/");

	/**
	 * Starts the servers once for this JVM and points the http proxy and Twitter4J's settings at
	 * them.
	 */
	public static synchronized ServidorStub arranca() throws IOException {
		if (instancia == null) {
			instancia = new ServidorStub();
			String puerto = "" + instancia.server.getAddress().getPort();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", puerto);
			String twitter = "http://api.twitter.example/";
			System.setProperty("twitter4j.oauth.consumerKey", "clave-de-prueba");
			System.setProperty("twitter4j.oauth.consumerSecret", "secreto-de-prueba");
			System.setProperty("twitter4j.oauth.requestTokenURL", twitter + "oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", twitter + "oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", twitter + "oauth/access_token");
			System.setProperty("twitter4j.restBaseURL", twitter + "1.1/");
		}
		return instancia;
	}

	private ServidorStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::atiende);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "servidor-stub");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private void atiende(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		peticiones.add(host + path);
		try {
			if (host.equals("api.twitter.example")) {
				twitter(ex, path);
			} else if (path.equals("/app/biblioteca/biblioteca.xml")) {
				responde(ex, 200, "text/xml", dato("biblioteca.xml").replace("{{hoy}}", LocalDate.now().toString()));
			} else if (path.equals("/app/biblioteca/mapa.xml")) {
				responde(ex, 200, "text/xml", dato("mapa.xml"));
			} else if (path.endsWith("/searchiPad.php")) {
				busca(ex, uri.getRawQuery());
			} else if (path.endsWith(".zip")) {
				String id = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
				responde(ex, 200, "application/zip", zip(id));
			} else if (path.startsWith("/catalogos/") && path.endsWith("/catalogo.xml")) {
				responde(ex, 200, "text/xml", dato(path.substring(1)));
			} else if (TAMANO.matcher(path).find()) {
				responde(ex, 200, "image/" + (path.endsWith(".png") ? "png" : "jpeg"), imagen(path));
			} else {
				responde(ex, 404, "text/plain", "no encontrado");
			}
		} catch (IOException | RuntimeException e) {
			responde(ex, 404, "text/plain", "" + e);
		}
	}

	private static void responde(HttpExchange ex, int codigo, String tipo, String texto) throws IOException {
		responde(ex, codigo, tipo + "; charset=UTF-8", texto.getBytes(StandardCharsets.UTF_8));
	}

	private static void responde(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, cuerpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(cuerpo);
		}
	}

	/** A file of the data in stubs/data, e.g. "biblioteca.xml". */
	public static String dato(String nombre) throws IOException {
		try (InputStream in = ServidorStub.class.getResourceAsStream("/stubs/" + nombre)) {
			if (in == null)
				throw new IOException("sin datos: " + nombre);
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	// ---------------------------------------------------------------- images and zips

	/**
	 * Draws the image a path names: its size from its "WxH" folder, its colour from the
	 * catalogue, its label from the file name. A "mascara" is the opaque black cover mask.
	 */
	static byte[] imagen(String path) throws IOException {
		Matcher m = TAMANO.matcher(path);
		m.find();
		int ancho = Integer.parseInt(m.group(1));
		int alto = Integer.parseInt(m.group(2));
		String[] partes = path.split("/");
		String catalogo = partes.length > 2 ? partes[2] : "";
		String nombre = partes[partes.length - 1].replaceAll("\\.[a-z]+$", "");
		boolean png = path.endsWith(".png");

		BufferedImage img = new BufferedImage(ancho, alto, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		if (nombre.equals("mascara")) {
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, ancho, alto);
		} else {
			float tono = (Math.abs(catalogo.hashCode()) % 360) / 360f;
			g.setColor(Color.getHSBColor(tono, 0.45f, 0.85f));
			g.fillRect(0, 0, ancho, alto);
			g.setColor(Color.getHSBColor(tono, 0.6f, 0.35f));
			g.fillRect(ancho / 20, alto / 20, ancho - ancho / 10, alto / 8);
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, Math.min(ancho / 8, alto / 10))));
			String texto = nombre.matches("p\\d.*") ? "Página " + nombre.substring(1) : nombre;
			g.drawString(catalogo, ancho / 12, alto / 20 + alto / 10);
			g.setColor(Color.BLACK);
			g.drawString(texto, ancho / 12, alto / 2);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, png ? "png" : "jpeg", out);
		return out.toByteArray();
	}

	/**
	 * The catalogue's files under "id/", each folder's entry first: every page, spread and
	 * thumbnail its XML names.
	 */
	static byte[] zip(String id) throws IOException {
		String xml = dato("catalogos/" + id + "/catalogo.xml");
		int paginas = Integer.parseInt(valor(xml, "<numPages>(\\d+)</numPages>").get(0));
		Set<String> ficheros = new LinkedHashSet<>();
		for (String ruta : valor(xml, "<(?:page|thumbnail)>([^<]+)</")) {
			for (int i = 1; i <= paginas; i++)
				ficheros.add(ruta.replace("%i", "" + i));
		}
		for (String ruta : valor(xml, "<pageLand>([^<]+)</pageLand>")) {
			ficheros.add(ruta.replace("%i", "1"));
			for (int i = 2; i < paginas; i += 2)
				ficheros.add(ruta.replace("%i", i + "-" + (i + 1)));
			if (paginas % 2 == 0)
				ficheros.add(ruta.replace("%i", "" + paginas));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Set<String> carpetas = new LinkedHashSet<>();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String fichero : ficheros) {
				// descomprime makes a folder only from its own entry, before the files in it
				String carpeta = id + "/";
				for (String parte : fichero.substring(0, fichero.lastIndexOf('/') + 1).split("/")) {
					carpeta += parte + "/";
					if (carpetas.add(carpeta))
						zip.putNextEntry(new ZipEntry(carpeta));
				}
				zip.putNextEntry(new ZipEntry(id + "/" + fichero));
				zip.write(imagen("/catalogos/" + id + "/" + fichero));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static List<String> valor(String texto, String patron) {
		List<String> valores = new ArrayList<>();
		Matcher m = Pattern.compile(patron).matcher(texto);
		while (m.find())
			valores.add(m.group(1));
		return valores;
	}

	// ---------------------------------------------------------------- search

	/**
	 * Looks the words of "cadena" up in the catalogue's page texts; a hit's relevance is the
	 * share of the words its text holds. Accents travel as ISO-8859-1 %XX escapes both ways.
	 */
	private void busca(HttpExchange ex, String query) throws IOException {
		String cadena = "";
		String id = "";
		for (String par : query.split("&")) {
			String[] kv = par.split("=", 2);
			String v = kv.length > 1 ? URLDecoder.decode(kv[1].replace("+", "%2B"), StandardCharsets.ISO_8859_1) : "";
			if (kv[0].equals("cadena"))
				cadena = v;
			if (kv[0].equals("idproject"))
				id = v;
		}
		String[] palabras = normaliza(cadena).trim().split("\\s+");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resultados>\n");
		String textos;
		try {
			textos = dato("catalogos/" + id + "/textos.txt");
		} catch (IOException e) {
			textos = "";
		}
		// each hit: relevance, then the fields of its line (page, x, y, width, height, text)
		List<String[]> aciertos = new ArrayList<>();
		for (String linea : textos.split("\n")) {
			if (linea.startsWith("#") || linea.isBlank())
				continue;
			String[] campos = linea.split("\\|", 6);
			int encontradas = 0;
			for (String palabra : palabras) {
				if (!palabra.isEmpty() && normaliza(campos[5]).contains(palabra))
					encontradas++;
			}
			if (encontradas > 0) {
				String[] acierto = new String[7];
				acierto[0] = "" + (100 * encontradas / palabras.length);
				System.arraycopy(campos, 0, acierto, 1, 6);
				aciertos.add(acierto);
			}
		}
		aciertos.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
		for (String[] a : aciertos) {
			xml.append("<resultado relevancia=\"").append(a[0]).append("\" pagina=\"").append(a[1])
					.append("\" x=\"").append(a[2]).append("\" y=\"").append(a[3])
					.append("\" ancho=\"").append(a[4]).append("\" alto=\"").append(a[5]).append("\">")
					.append("<texto>").append(escapaAcentos(a[6])).append("</texto></resultado>\n");
		}
		responde(ex, 200, "text/xml", xml.append("</resultados>\n").toString());
	}

	private static String normaliza(String texto) {
		return Normalizer.normalize(texto.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	private static String escapaAcentos(String texto) {
		StringBuilder sb = new StringBuilder();
		for (char c : texto.toCharArray()) {
			if (c > 127 && c < 256)
				sb.append(String.format("%%%02X", (int) c));
			else if (c == '<' || c == '&')
				sb.append(c == '<' ? "&lt;" : "&amp;");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- Twitter

	private void twitter(HttpExchange ex, String path) throws IOException {
		String autorizacion = ex.getRequestHeaders().getFirst("Authorization");
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.equals("/oauth/request_token")) {
			// Any caller gets a request token: unlike Twitter, the consumer key, the signature and
			// the oauth_callback in the header are not checked, and the callback is always
			// confirmed.
			String token = "peticion-" + UUID.randomUUID();
			verificadores.put(token, "verificador-" + UUID.randomUUID());
			responde(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=secreto-" + token
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize")) {
			String token = ex.getRequestURI().getQuery().replace("oauth_token=", "");
			responde(ex, 200, "text/html", "<html><body><p>¿Autoriza a la aplicación a publicar en su cuenta?</p>"
					+ "<a href=\"oauth://t4jsample?oauth_token=" + token + "&amp;oauth_verifier=" + verificadores.get(token)
					+ "\">Autorizar</a></body></html>");
		} else if (path.equals("/oauth/access_token")) {
			String token = parametroOAuth(autorizacion, "oauth_token");
			String verificador = parametroFormulario(cuerpo, "oauth_verifier");
			// Only the verifier is matched to the request token, and remove makes each verifier
			// work once; Twitter also checks the OAuth signature, which is ignored here.
			if (token == null || verificador == null || !verificador.equals(verificadores.remove(token))) {
				responde(ex, 401, "text/plain", "verificador incorrecto");
				return;
			}
			// Every access token is for the same user, id 1 and screen name usuario, with a fixed
			// secret.
			responde(ex, 200, "text/plain", "oauth_token=acceso-" + UUID.randomUUID()
					+ "&oauth_token_secret=secreto&user_id=1&screen_name=usuario");
		} else if (path.equals("/1.1/statuses/update.json") && autorizacion != null && autorizacion.contains("oauth_token=\"acceso-")) {
			String estado = parametroFormulario(cuerpo, "status");
			tweets.add(estado);
			String ahora = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(ZonedDateTime.now(ZoneOffset.UTC));
			// The id is the count of statuses posted so far, 1 for the first, while Twitter's ids
			// are time-based; the reply holds only a few of Twitter's status fields.
			String json = "{\"id\":" + tweets.size() + ",\"id_str\":\"" + tweets.size() + "\",\"text\":\""
					+ estado.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"created_at\":\"" + ahora + "\","
					+ "\"user\":{\"id\":1,\"name\":\"Usuario\",\"screen_name\":\"usuario\",\"created_at\":\"" + ahora + "\"}}";
			responde(ex, 200, "application/json", json);
		} else {
			responde(ex, 401, "text/plain", "no autorizado");
		}
	}

	private static String parametroFormulario(String cuerpo, String nombre) {
		for (String par : cuerpo.split("&")) {
			if (par.startsWith(nombre + "="))
				return URLDecoder.decode(par.substring(nombre.length() + 1), StandardCharsets.UTF_8);
		}
		return null;
	}

	private static String parametroOAuth(String cabecera, String nombre) {
		if (cabecera == null)
			return null;
		Matcher m = Pattern.compile(nombre + "=\"([^\"]*)\"").matcher(cabecera);
		return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
	}
}
