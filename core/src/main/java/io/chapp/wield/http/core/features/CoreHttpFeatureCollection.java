/*
 * Registers the built-in annotation-to-feature bindings through the binder it is given. When
 * FeatureRegistry.scanClasspath passes a map's put as the binder, a collection loaded later that
 * binds the same annotation replaces these entries.
 */
package io.chapp.wield.http.core.features;

import io.chapp.wield.http.api.features.BaseURL;
import io.chapp.wield.http.api.features.BasicAuthentication;
import io.chapp.wield.http.api.features.Delete;
import io.chapp.wield.http.api.features.Get;
import io.chapp.wield.http.api.features.Head;
import io.chapp.wield.http.api.features.Header;
import io.chapp.wield.http.api.features.JsonRequestBody;
import io.chapp.wield.http.api.features.Password;
import io.chapp.wield.http.api.features.Patch;
import io.chapp.wield.http.api.features.Post;
import io.chapp.wield.http.api.features.Put;
import io.chapp.wield.http.api.features.Username;

import java.lang.annotation.Annotation;
import java.util.function.BiConsumer;

public class CoreHttpFeatureCollection implements HttpFeatureCollection {

    @Override
    public void loadFeatures(BiConsumer<Class<? extends Annotation>, Class<? extends HttpFeature>> binder) {
        // endpoint
        binder.accept(BaseURL.class, BaseUrlFeature.class);

        // methods
        binder.accept(Delete.class, DeleteFeature.class);
        // Each verb annotation is bound to a RequestMethodFeature subclass that fixes the verb
        // name.
        binder.accept(Get.class, GetFeature.class);
        binder.accept(Head.class, HeadFeature.class);
        binder.accept(Patch.class, PatchFeature.class);
        binder.accept(Post.class, PostFeature.class);
        binder.accept(Put.class, PutFeature.class);

        // Body
        binder.accept(JsonRequestBody.class, JsonRequestBodyFeature.class);

        // Authentication
        binder.accept(Header.class, HeaderFeature.class);
        // Username and Password only act on an authentication method that is already on the
        // context. They depend on BasicAuthentication or another authentication feature being
        // applied before them.
        binder.accept(BasicAuthentication.class, BasicAuthenticationFeature.class);
        binder.accept(Username.class, UsernameAuthenticationFeature.class);
        binder.accept(Password.class, PasswordAuthenticationFeature.class);
    }
}
