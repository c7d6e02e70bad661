package io.chapp.wield.http.core;

import io.chapp.wield.http.api.features.BaseURL;
import io.chapp.wield.http.api.features.BasicAuthentication;
import io.chapp.wield.http.api.features.Delete;
import io.chapp.wield.http.api.features.Feature;
import io.chapp.wield.http.api.features.Get;
import io.chapp.wield.http.api.features.Head;
import io.chapp.wield.http.api.features.Header;
import io.chapp.wield.http.api.features.JsonRequestBody;
import io.chapp.wield.http.api.features.Parameter;
import io.chapp.wield.http.api.features.Password;
import io.chapp.wield.http.api.features.Patch;
import io.chapp.wield.http.api.features.Post;
import io.chapp.wield.http.api.features.Put;
import io.chapp.wield.http.api.features.Username;
import io.chapp.wield.http.core.features.AbstractHttpFeature;
import io.chapp.wield.http.core.features.HttpFeature;
import io.chapp.wield.http.core.features.HttpFeatureCollection;
import io.chapp.wield.http.core.features.RepeatedFeature;
import io.chapp.wield.http.core.response.ResponseParser;
import io.chapp.wield.http.core.response.ResponseParserCollection;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test runs against a fresh MockWebServer, which records requests in the order they were
 * sent.
 */
class ClientBuilderTest {

    private MockWebServer server;

    @BeforeEach
    void start() throws IOException {
        server = new MockWebServer();
        server.start();
    }

    @AfterEach
    void stop() throws IOException {
        server.shutdown();
    }

    /**
     * The base URL ends in /api, so every path the server records starts with /api.
     */
    private <T> T client(Class<T> type) {
        return ClientBuilder.forInterface(type).withBaseUrl(server.url("/api").toString()).build();
    }

    private void respond(int code, String json) {
        server.enqueue(new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(json));
    }

    public static class Person {
        public String name;
        public int age;
    }

    /**
     * The annotated base URL only shows in preview. client() replaces it with withBaseUrl.
     */
    @BaseURL("http://localhost/annotated")
    @Header(name = "X-Client", value = "wield")
    @BasicAuthentication(username = "user", password = "secret")
    interface Api {
        @Get("/ping")
        Request preview();

        @Get("/ping")
        void ping();

        @Get("/users/{id}/posts/{post}")
        void post(@Parameter("id") int id, @Parameter("post") String post);

        @Post("/things")
        @Header(name = "X-One", value = "1")
        @Header(name = "X-Two", value = "2")
        void create(@JsonRequestBody Map<String, Object> thing, @Header(name = "X-Param") String param);

        @Patch("/things/1")
        @Username("other")
        void patch(@JsonRequestBody Map<String, Object> thing, @Password String password);

        @Put("/things/{id}")
        void put(@Parameter("id") int id, @JsonRequestBody Map<String, Object> thing);

        @Delete("/things/1")
        void delete();

        @Head("/things/1")
        Response head();
    }

    interface NoBaseUrl {
        @Get("/ping")
        void ping();
    }

    @Test
    void baseUrlComesFromAnnotationOrBuilderAndIsRequired() throws Exception {
        // preview returns the built Request, so nothing is sent and the annotated base URL is
        // kept.
        assertEquals("http://localhost/annotated/ping", ClientBuilder.forInterface(Api.class).build().preview().url().toString());

        respond(200, "{}");
        client(Api.class).ping();
        assertEquals("/api/ping", server.takeRequest().getPath());

        // With no base URL anywhere, building the request fails before any network call.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> ClientBuilder.forInterface(NoBaseUrl.class).build().ping());
        assertEquals("Missing baseUrl", e.getMessage());
    }

    @Test
    void verbsSendTheirMethodToThePath() throws Exception {
        Api api = client(Api.class);
        // One queued response per call below. The server answers in the order of enqueue.
        for (int i = 0; i < 4; i++) {
            respond(200, "{}");
        }
        api.create(Collections.singletonMap("a", 1), "p");
        api.patch(Collections.singletonMap("a", 2), "pw");
        api.delete();
        assertEquals(200, api.head().code());

        String[] expected = {"POST /api/things", "PATCH /api/things/1", "DELETE /api/things/1", "HEAD /api/things/1"};
        for (String line : expected) {
            RecordedRequest request = server.takeRequest();
            assertEquals(line, request.getMethod() + " " + request.getPath());
        }
    }

    @Test
    void putSendsItsBodyToThePath() throws Exception {
        respond(200, "{}");
        client(Api.class).put(5, Collections.singletonMap("a", 3));
        RecordedRequest request = server.takeRequest();
        assertEquals("PUT /api/things/5", request.getMethod() + " " + request.getPath());
        assertEquals("{\"a\":3}", request.getBody().readUtf8());
    }

    @Test
    void placeholdersTakeTheNamedArguments() throws Exception {
        respond(200, "{}");
        client(Api.class).post(7, "intro");
        assertEquals("/api/users/7/posts/intro", server.takeRequest().getPath());

        respond(200, "{}");
        client(Api.class).post(7, "a b/c?d#{id}");
        // Every reserved character is encoded and the space becomes %20. The #{id} inside the
        // value is not substituted again.
        assertEquals("/api/users/7/posts/a%20b%2Fc%3Fd%23%7Bid%7D", server.takeRequest().getPath());
    }

    @Test
    void headersComeFromInterfaceMethodAndParameter() throws Exception {
        respond(200, "{}");
        client(Api.class).create(Collections.emptyMap(), "from-arg");
        RecordedRequest request = server.takeRequest();
        assertEquals("wield", request.getHeader("X-Client"));
        assertEquals("1", request.getHeader("X-One"));
        assertEquals("2", request.getHeader("X-Two"));
        assertEquals("from-arg", request.getHeader("X-Param"));
    }

    @Test
    void jsonRequestBodyIsWrittenAsJson() throws Exception {
        respond(200, "{}");
        client(Api.class).create(Collections.singletonMap("name", "Ann"), "p");
        RecordedRequest request = server.takeRequest();
        assertEquals("application/json", request.getHeader("Content-Type"));
        assertEquals("{\"name\":\"Ann\"}", request.getBody().readUtf8());
    }

    @Test
    void basicAuthenticationFromAnnotationsWithUsernameAndPasswordOverrides() throws Exception {
        Api api = client(Api.class);
        respond(200, "{}");
        respond(200, "{}");
        api.ping();
        api.patch(Collections.emptyMap(), "changed");
        // Interface annotations give user and secret. The patch call overrides both, for that
        // request only.
        assertEquals(Credentials.basic("user", "secret"), server.takeRequest().getHeader("Authorization"));
        assertEquals(Credentials.basic("other", "changed"), server.takeRequest().getHeader("Authorization"));
    }

    interface Unannotated {
        @Get("/ping")
        @Username("ignored")
        void ping();

        @Get("/ping")
        void as(@Username String username);
    }

    @Test
    void authenticationSuppliedInCode() throws Exception {
        respond(200, "{}");
        respond(200, "{}");
        // The lambda sets the header itself. The @Username("ignored") on ping leaves that header
        // as it is.
        ClientBuilder.forInterface(Unannotated.class).withBaseUrl(server.url("/").toString())
                .with(context -> context.getRequestBuilder().header("Authorization", "Token t"))
                .build().ping();
        assertEquals("Token t", server.takeRequest().getHeader("Authorization"));

        io.chapp.wield.http.core.authentication.BasicAuthentication basic =
                new io.chapp.wield.http.core.authentication.BasicAuthentication();
        basic.setUsername("nobody");
        basic.setPassword("pw");
        ClientBuilder.forInterface(Unannotated.class).withBaseUrl(server.url("/").toString())
                .with(basic).build().as("somebody");
        assertEquals(Credentials.basic("somebody", "pw"), server.takeRequest().getHeader("Authorization"));
        // The shared instance keeps its own username after a per-request override.
        assertEquals("nobody", basic.getUsername());
    }

    @Test
    void featuresSuppliedInCodeRunSettingsBeforePreProcessing() throws Exception {
        // Both features are client-level and so come before the method's Delete feature. The
        // second feature can only read DELETE because every applySettings runs before any
        // preProcess.
        RepeatedFeature features = new RepeatedFeature();
        features.add(new AbstractHttpFeature(Collections.emptyMap()) {
            @Override
            public void applySettings(RequestContext context) {
                context.getRequestBuilder().header("X-First", "1");
            }
        });
        features.add(new AbstractHttpFeature(Collections.emptyMap()) {
            @Override
            public void preProcess(RequestContext context) {
                context.getRequestBuilder().header("X-Method", context.getRequestMethod());
            }
        });
        respond(200, "{}");
        ClientBuilder.forInterface(Api.class).withBaseUrl(server.url("/").toString()).with(features).build().delete();
        RecordedRequest request = server.takeRequest();
        assertEquals("1", request.getHeader("X-First"));
        assertEquals("DELETE", request.getHeader("X-Method"));
    }

    interface Results {
        @Get("/person")
        Person person();

        @Get("/people")
        List<Person> people();

        @Get("/maybe")
        Optional<Map<String, Object>> maybe();

        @Get("/raw")
        Response response() throws IOException;

        @Get("/raw")
        ResponseBody body();

        @Get("/raw")
        Request request();

        @Get("/raw")
        Call call();

        @Get("/raw")
        void nothing();
    }

    @Test
    void jsonResponsesAreReadIntoTheGenericReturnType() {
        Results results = client(Results.class);
        respond(200, "{\"name\":\"Ann\",\"age\":30}");
        respond(200, "[{\"name\":\"Bob\"},{\"name\":\"Cy\"}]");
        respond(200, "{\"ok\":true}");

        assertEquals(30, results.person().age);
        assertEquals("Cy", results.people().get(1).name);
        assertEquals(true, results.maybe().get().get("ok"));
    }

    @Test
    void rawReturnTypesRequestCallAndVoid() throws Exception {
        Results results = client(Results.class);
        Request request = results.request();
        Call call = results.call();
        // Request and Call return types send nothing until the Call is executed.
        assertEquals(0, server.getRequestCount());
        assertEquals("/api/raw", request.url().encodedPath());

        respond(200, "{\"a\":1}");
        respond(200, "{\"a\":2}");
        respond(200, "{\"a\":3}");
        respond(200, "{}");
        // With no content type and a Person return type no parser matches, so person() returns
        // null.
        server.enqueue(new MockResponse().setBody("plain"));
        respond(200, "{}");
        assertEquals("{\"a\":1}", results.response().body().string());
        assertEquals("{\"a\":2}", results.body().string());
        assertEquals("{\"a\":3}", call.execute().body().string());
        results.nothing();
        assertNull(results.person());
        results.nothing();
        // Six requests: response, body, the executed call, two void calls and person.
        assertEquals(6, server.getRequestCount());
        for (int i = 0; i < 5; i++) {
            server.takeRequest();
        }
        // each response was closed, so the last call reused the one connection
        assertEquals(5, server.takeRequest().getSequenceNumber());
    }

    @Test
    void failedResponsesThrowUnlessTheReturnTypeAbsorbsThem() throws Exception {
        Results results = client(Results.class);
        // 600 characters: the exception keeps the whole body, while its message shows only the
        // first 500.
        String longBody = String.join("", Collections.nCopies(600, "x"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody(longBody));
        ApiRequestException e = assertThrows(ApiRequestException.class, results::person);
        assertEquals(500, e.getStatusCode());
        assertEquals("GET", e.getRequestMethod());
        assertEquals(server.url("/api/person").toString(), e.getRequestUrl());
        assertEquals(600, e.getResponseBody().length);
        assertTrue(e.getMessage().endsWith("Body: " + longBody.substring(0, 500)));

        // A Response return type gets the failed response instead of an exception.
        respond(500, "{}");
        assertEquals(500, results.response().code());
    }

    @Test
    void notFoundOrNoContentForAnOptionalIsEmpty() throws Exception {
        Results results = client(Results.class);
        respond(404, "{}");
        assertFalse(results.maybe().isPresent());
        server.enqueue(new MockResponse().setResponseCode(204));
        assertFalse(results.maybe().isPresent());

        respond(404, "{}");
        // A 404 throws when the return type is not Optional.
        assertThrows(ApiRequestException.class, results::person);
        server.takeRequest();
        server.takeRequest();
        // Sequence number 2 shows all three responses were closed and the connection was reused.
        assertEquals(2, server.takeRequest().getSequenceNumber());
    }

    @Test
    void sendingFailuresAreRethrownWhenDeclaredElseWrapped() throws IOException {
        Results results = client(Results.class);
        // With the server stopped, execute throws IOException. response() declares it and gets it
        // as is, while person() gets it wrapped in ApiException.
        server.shutdown();
        assertThrows(IOException.class, results::response);
        ApiException e = assertThrows(ApiException.class, results::person);
        assertInstanceOf(IOException.class, e.getCause());
    }

    @Feature
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Trace {
        String value();
    }

    public static class TraceFeature extends AbstractHttpFeature {
        public TraceFeature(Map<String, Object> values) {
            super(values);
        }

        @Override
        public void applySettings(RequestContext context) {
            context.getRequestBuilder().header("X-Trace", getString());
        }
    }

    /**
     * Loaded through ServiceLoader in the same way as the core collection.
     */
    public static class TraceFeatureCollection implements HttpFeatureCollection {
        @Override
        public void loadFeatures(BiConsumer<Class<? extends Annotation>, Class<? extends HttpFeature>> binder) {
            binder.accept(Trace.class, TraceFeature.class);
        }
    }

    public static class TextParser implements ResponseParser {
        @Override
        public boolean canConform(ResponseContext context) {
            // Matches only String return types, so responses for any other return type fall
            // through to other parsers.
            return context.getRequestContext().getMethod().getReturnType().equals(String.class);
        }

        @Override
        public Object parse(ResponseContext context) throws IOException {
            return context.getResponse().body().string();
        }
    }

    public static class TextParserCollection implements ResponseParserCollection {
        @Override
        public void loadParsers(Consumer<Class<? extends ResponseParser>> loader) {
            loader.accept(TextParser.class);
        }
    }

    interface Extended {
        @Get("/text")
        @Trace("abc")
        String text();
    }

    @Test
    void collectionsOnTheClasspathAreLoaded() throws Exception {
        // No content type is set, so the parser match rests on the String return type alone.
        server.enqueue(new MockResponse().setBody("plain"));
        assertEquals("plain", client(Extended.class).text());
        assertEquals("abc", server.takeRequest().getHeader("X-Trace"));
    }
}
