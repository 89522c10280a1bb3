/*
 * Stand-in for the host platform's OpenAPI gateway, the start of this plug-in. It loads the data
 * file into the stand-in's store and serves each @ApiPostMapping method of the @ApiController
 * classes named on the command line at POST /{controller value}/{mapping value}, on 127.0.0.1 with
 * the JDK's HTTP server: the JSON body becomes the method's parameter bean, and the returned
 * CustomApiResult goes back as JSON. System properties: gateway.port (8080) and gateway.data
 * (stubs/data.json).
 */
package kd.bos.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;

public final class OpenApiGateway {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private OpenApiGateway() {
    }

    public static void main(String[] args) throws Exception {
        String dataFile = System.getProperty("gateway.data", "stubs/data.json");
        int port = Integer.getInteger("gateway.port", 8080);
        MemoryStore.load(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String className : args) {
            Class<?> type = Class.forName(className);
            Object controller = type.getDeclaredConstructor().newInstance();
            for (Method method : type.getMethods()) {
                ApiPostMapping mapping = method.getAnnotation(ApiPostMapping.class);
                if (mapping != null) {
                    String path = "/" + type.getAnnotation(ApiController.class).value() + "/" + mapping.value();
                    server.createContext(path, exchange -> serve(exchange, controller, method));
                    System.err.println("serving POST http://127.0.0.1:" + port + path);
                }
            }
        }
        server.start();
    }

    private static void serve(HttpExchange exchange, Object controller, Method method) throws IOException {
        int code = 200;
        byte[] answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
                answer = "POST only".getBytes(StandardCharsets.UTF_8);
            } else {
                JsonNode body = MAPPER.readTree(exchange.getRequestBody());
                Object param = body == null || body.isMissingNode() || body.isNull()
                        ? null : MAPPER.treeToValue(body, method.getParameterTypes()[0]);
                answer = MAPPER.writeValueAsBytes(method.invoke(controller, param));
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            }
        } catch (JsonProcessingException e) {
            code = 400;
            answer = e.getOriginalMessage().getBytes(StandardCharsets.UTF_8);
        } catch (ReflectiveOperationException e) {
            code = 500;
            answer = String.valueOf(e.getCause()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
