package mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the map library's servers (the real ones cannot be had): one small HTTP server on
 * this machine that answers
 * <ul>
 * <li>/config?uuid=: the config document, every host pointing at this server, one layer "map";</li>
 * <li>/tiles?l=map&amp;x=&amp;y=&amp;z=[&amp;scale=2][&amp;night=1]: a plain PNG of one colour
 * computed from z, x and y (neighbours differ; darker at night), 128 px or 256 px a side;
 * other layers are not found;</li>
 * <li>/cellid_location/?countrycode=&amp;operatorid=&amp;lac=&amp;cellid=: the position of a cell of
 * cells.txt, with a second point one radius to the north; unknown cells are not found;</li>
 * <li>/geocode?ll=lon,lat: the place of places.txt nearest to the point; a point off the earth is
 * not found.</li>
 * </ul>
 * The data files are read from the folder given (stubs/mapserver by default).
 * Run alone: {@code java -cp target/classes mapserver.MapServer 8686}. Every request is logged.
 */
public class MapServer {

    private final HttpServer server;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final List<String[]> cells;
    private final List<String[]> places;

    public MapServer(int port) throws IOException {
        this(port, new File("stubs/mapserver"));
    }

    public MapServer(int port, File data) throws IOException {
        cells = read(new File(data, "cells.txt"), " +");
        places = read(new File(data, "places.txt"), ";");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        MapServer server = new MapServer(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("map server at " + server.getUrl());
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** The path and query of each request so far. */
    public List<String> getLog() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        log.add(uri.toString());
        Map<String, String> query = query(uri);
        String path = uri.getPath();
        byte[] body = null;
        String type = "text/xml; charset=utf-8";
        if (path.equals("/config")) {
            body = config(query.get("uuid")).getBytes("UTF-8");
        } else if (path.equals("/tiles") && "map".equals(query.get("l"))) {
            int size = "2".equals(query.get("scale")) ? 256 : 128;
            body = tile(Integer.parseInt(query.get("z")), Integer.parseInt(query.get("x")),
                    Integer.parseInt(query.get("y")), "1".equals(query.get("night")), size);
            type = "image/png";
        } else if (path.equals("/cellid_location/")) {
            body = cell(query);
        } else if (path.equals("/geocode")) {
            body = place(query.get("ll"));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    private static Map<String, String> query(URI uri) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                result.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }

    private static List<String[]> read(File file, String separator) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                rows.add(line.trim().split(separator));
            }
        }
        return rows;
    }

    private byte[] cell(Map<String, String> query) throws IOException {
        for (String[] cell : cells) {
            if (cell[0].equals(query.get("countrycode")) && cell[1].equals(query.get("operatorid"))
                    && cell[2].equals(query.get("lac")) && cell[3].equals(query.get("cellid"))) {
                double north = Double.parseDouble(cell[4]) + Double.parseDouble(cell[6]) / 111320.0;
                return ("<location><coordinates latitude=\"" + cell[4] + "\" longitude=\"" + cell[5] + "\" nlatitude=\"" + north
                        + "\" nlongitude=\"" + cell[5] + "\"/></location>").getBytes("UTF-8");
            }
        }
        return null;
    }

    private byte[] place(String lonLat) throws IOException {
        String[] ll = lonLat.split(",");
        double lon = Double.parseDouble(ll[0]);
        double lat = Double.parseDouble(ll[1]);
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            return null;
        }
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places) {
            double dLat = Double.parseDouble(place[0]) - lat;
            double dLon = (Double.parseDouble(place[1]) - lon) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                nearest = place;
            }
        }
        return ("<result><addresses>" + (nearest == null ? "" : "<object kind=\"" + nearest[2] + "\" zoomid=\"15\" ll=\"" + nearest[1]
                + "," + nearest[0] + "\" title=\"" + nearest[3] + "\" subtitle=\"" + nearest[4] + "\"/>") + "</addresses></result>").getBytes("UTF-8");
    }

    private String config(String uuid) {
        StringBuilder hosts = new StringBuilder();
        for (String type : new String[] { "default", "tiles", "search", "trafficget", "cellid", "gpsstat" }) {
            hosts.append("<host type=\"").append(type).append("\">").append(getUrl()).append("</host>");
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><config>"
                + "<uuid>" + (uuid == null || uuid.isEmpty() ? UUID.randomUUID().toString() : uuid) + "</uuid>"
                + "<query_hosts>" + hosts + "</query_hosts>"
                + "<objectshowintervals><interval object=\"semaphores\" min_zoom=\"4\" max_zoom=\"17\"/></objectshowintervals>"
                + "<map_layers><l request=\"map\" id=\"1\" name=\"Map\" ver=\"1\" service=\"0\" size_in_pixels=\"256\""
                + " allows_night_mode=\"yes\"/></map_layers></config>";
    }

    /** A PNG of one colour: red from x, green from y, blue from z; a third as bright at night. */
    public static byte[] tile(int z, int x, int y, boolean night, int size) throws IOException {
        int shade = night ? 3 : 1;
        int[] rgb = { (60 + (x * 37 + z * 50) % 180) / shade, (60 + (y * 53 + z * 20) % 180) / shade,
                (60 + ((x + y) * 29 + z * 70) % 180) / shade };
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream pixels = new DeflaterOutputStream(raw);
        for (int row = 0; row < size; row++) {
            pixels.write(0);
            for (int col = 0; col < size; col++) {
                pixels.write(rgb[0]);
                pixels.write(rgb[1]);
                pixels.write(rgb[2]);
            }
        }
        pixels.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[] { 8, 2, 0, 0, 0 });
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.write(type.getBytes("US-ASCII"));
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
