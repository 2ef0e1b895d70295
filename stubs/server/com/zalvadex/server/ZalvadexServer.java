/*
 * Stand-in for the app's REST server: keeps accounts, contests, pools, invites and wagers in memory,
 * starting from seed.json, and serves placeholder images and pages under its own address.
 * It reads HTTP itself because the app's sign-in sends the header name "Authorization " (with a
 * space), which com.sun.net.httpserver refuses with 400.
 */
package com.zalvadex.server;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class ZalvadexServer {
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";

    private final ServerSocket socket;
    private final State state;

    private ZalvadexServer(ServerSocket socket) {
        this.socket = socket;
        this.state = new State(url());
    }

    public static ZalvadexServer start(int port) {
        try {
            ZalvadexServer server = new ZalvadexServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
            Thread accepter = new Thread(server::accept, "zalvadex-server");
            accepter.setDaemon(true);
            accepter.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void advanceClock(Duration d) {
        synchronized (state) {
            state.offset = state.offset.plus(d);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ZalvadexServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Zalvadex server stand-in at " + server.url());
        Thread.sleep(Long.MAX_VALUE);
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread worker = new Thread(() -> serve(client));
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            client.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(client.getInputStream());
            String head = readHead(in);
            if (head == null) {
                return;
            }
            String[] lines = head.split("\r\n");
            String[] requestLine = lines[0].split(" ");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
                }
            }
            byte[] request = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String target = requestLine.length > 1 ? requestLine[1] : "/";
            int mark = target.indexOf('?');
            String method = requestLine[0];
            String path = decode(mark < 0 ? target : target.substring(0, mark));
            String rawQuery = mark < 0 ? null : target.substring(mark + 1);

            int status = 200;
            String type = JSON;
            byte[] body;
            try {
                synchronized (state) {
                    if (method.equals("GET") && path.startsWith("/images/")) {
                        type = "image/png";
                        body = png(path);
                    } else if (method.equals("GET") && path.startsWith("/pictures/")) {
                        State.User user = state.users.get(State.intOrNull(path.substring("/pictures/".length())));
                        if (user == null || user.picture == null) {
                            throw new State.Failure(404, "No picture.");
                        }
                        type = user.pictureType.startsWith("image/") ? user.pictureType : "image/png";
                        body = user.picture;
                    } else if (method.equals("GET") && (path.startsWith("/pages/") || path.equals("/password/forgot"))) {
                        type = HTML;
                        String page = state.page(path);
                        if (page == null) {
                            status = 404;
                            page = "<h1>Page not found</h1>";
                        }
                        body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + page + "</body></html>")
                                .getBytes(StandardCharsets.UTF_8);
                    } else {
                        Object answer = state.route(method, path, query(rawQuery), request,
                                headers.get("authorization"), headers.get("content-type"));
                        body = State.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                    }
                }
            } catch (State.Failure f) {
                status = f.status;
                type = JSON;
                body = error(f.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                type = JSON;
                body = error(String.valueOf(e));
            }
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 " + status + " " + reason(status) + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException | RuntimeException e) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last = 0;
        for (int b = in.read(); b != -1; b = in.read()) {
            head.write(b);
            last = (last << 8) | b;
            if (last == 0x0D0A0D0A) {
                return head.toString(StandardCharsets.ISO_8859_1).trim();
            }
        }
        return null;
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 409: return "Conflict";
            default: return "Internal Server Error";
        }
    }

    private static byte[] error(String message) {
        return State.GSON.toJson(Collections.singletonMap("error", message)).getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.replace('?', '&').split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.putIfAbsent(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] png(String name) throws IOException {
        int rgb = (name.hashCode() & 0x7F7F7F) + 0x404040;
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
