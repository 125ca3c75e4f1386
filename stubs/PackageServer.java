package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the package server (not the real one): on 127.0.0.1 it answers GET /<tao_id>.zip with
 * the folder <root>/<tao_id>/ zipped, and 404 for a package it does not hold.
 * Start: java stubs/PackageServer.java [port], from the project root (serves stubs/taocan).
 */
public class PackageServer {
    public static int requests;

    public static HttpServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            requests++;
            String name = exchange.getRequestURI().getPath().substring(1);
            File dir = new File(root, name.replaceFirst("\\.zip$", ""));
            if (!name.endsWith(".zip") || !dir.isDirectory()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    add(zip, dir, "");
                }
                exchange.sendResponseHeaders(200, bytes.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    bytes.writeTo(out);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                add(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, new File("stubs/taocan"));
        System.out.println("package server on 127.0.0.1:" + port);
    }
}
