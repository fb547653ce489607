/*
 * Stand-in for the work-task server (the real one can't be had here): a small HTTP server on this
 * machine that the app reaches at its server_url setting.
 *   GET  /worktasks/<owner>  answers that owner's tasks, the JSON array DBUtilities.addWorkTasks
 *                            reads, from <tasks folder>/<owner>.json; [] for an owner it doesn't know.
 *   POST /images/<file name> stores the uploaded photo as <uploads folder>/<file name>.
 * Start: java stubs/WorkTasksServer.java [port] (8080 by default; tasks from stubs/tasks, uploads
 * to stubs/uploads). The tests start it on a free port with folders of their own.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class WorkTasksServer {

    private final HttpServer server;

    public WorkTasksServer(int port, final File taskFolder, final File uploadFolder) throws IOException {
        uploadFolder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/worktasks/", exchange -> {
            File tasks = new File(taskFolder, fileName(exchange, "/worktasks/") + ".json");
            reply(exchange, 200, tasks.isFile() ? Files.readAllBytes(tasks.toPath()) : "[]".getBytes("UTF-8"));
        });
        server.createContext("/images/", exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) {
                reply(exchange, 405, new byte[0]);
                return;
            }
            Files.copy(exchange.getRequestBody(), new File(uploadFolder, fileName(exchange, "/images/")).toPath(), StandardCopyOption.REPLACE_EXISTING);
            reply(exchange, 200, new byte[0]);
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // The last part of the path, decoded; a name can't leave its folder.
    private static String fileName(HttpExchange exchange, String context) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(context.length()), "UTF-8");
        return new File(name).getName();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new WorkTasksServer(port, new File("stubs/tasks"), new File("stubs/uploads"));
        System.out.println("Work-task server stand-in listening on http://localhost:" + port);
    }
}
