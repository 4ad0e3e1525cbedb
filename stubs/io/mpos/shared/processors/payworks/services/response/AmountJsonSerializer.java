// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: the serializer the backend DTOs name.
package io.mpos.shared.processors.payworks.services.response;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import java.io.IOException;
import java.math.BigDecimal;

public class AmountJsonSerializer extends JsonSerializer<BigDecimal> {
    public void serialize(BigDecimal value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeNumber(value);
    }
}
