package io.chapp.wield.http.example;

import io.chapp.wield.http.api.features.BasicAuthentication;
import io.chapp.wield.http.api.features.Delete;
import io.chapp.wield.http.api.features.Get;
import io.chapp.wield.http.api.features.Head;
import io.chapp.wield.http.api.features.Header;
import io.chapp.wield.http.api.features.JsonRequestBody;
import io.chapp.wield.http.api.features.Parameter;
import io.chapp.wield.http.api.features.Patch;
import io.chapp.wield.http.api.features.Post;
import io.chapp.wield.http.api.features.Put;
import io.chapp.wield.http.api.features.Username;
import io.chapp.wield.http.core.ApiRequestException;
import io.chapp.wield.http.core.ClientBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import okhttp3.Response;

/**
 * Calls a REST API with one method of each kind. Run with the API's base URL as the only argument.
 */
public class Example {

    @Header(name = "X-Client", value = "wield-example")
    @BasicAuthentication(username = "demo", password = "secret")
    interface ThingApi {
        @Get("/things/{id}")
        Map<String, Object> get(@Parameter("id") int id);

        @Post("/things")
        Map<String, Object> create(@JsonRequestBody Map<String, Object> thing);

        @Put("/things/{id}")
        Map<String, Object> replace(@Parameter("id") int id, @JsonRequestBody Map<String, Object> thing);

        @Patch("/things/{id}")
        Map<String, Object> rename(@Parameter("id") int id, @Username String user, @JsonRequestBody Map<String, Object> changes);

        @Delete("/things/{id}")
        Map<String, Object> delete(@Parameter("id") int id);

        @Head("/things/{id}")
        Response head(@Parameter("id") int id);

        @Get("/status/404")
        Optional<Map<String, Object>> missing();

        @Get("/status/500")
        Map<String, Object> broken();
    }

    public static void main(String[] args) {
        ThingApi api = ClientBuilder.forInterface(ThingApi.class).withBaseUrl(args[0]).build();
        Map<String, Object> thing = Collections.singletonMap("name", "lamp");

        System.out.println("GET    " + api.get(1));
        System.out.println("POST   " + api.create(thing));
        System.out.println("PUT    " + api.replace(1, thing));
        System.out.println("PATCH  " + api.rename(1, "editor", Collections.singletonMap("name", "desk lamp")));
        System.out.println("DELETE " + api.delete(1));
        try (Response head = api.head(1)) {
            System.out.println("HEAD   " + head.code());
        }
        System.out.println("404    " + api.missing());
        try {
            api.broken();
        } catch (ApiRequestException e) {
            System.out.println("500    ApiRequestException, status " + e.getStatusCode());
        }
    }
}
