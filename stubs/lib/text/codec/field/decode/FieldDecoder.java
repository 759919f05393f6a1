// Stand-in for the field decoder: a Server line's country is percent-encoded.
package lib.text.codec.field.decode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class FieldDecoder {
    public static String decode(String field) {
        return URLDecoder.decode(field, StandardCharsets.UTF_8);
    }
}
