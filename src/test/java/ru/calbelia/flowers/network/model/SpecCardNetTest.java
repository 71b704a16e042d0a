/*
 * Checks Gson mapping of a species card when only @Expose fields are read. The server keys sname,
 * slatin and created_at map to their getters, and cards and attrs give lists of one and two
 * elements. books becomes short cards that carry their own selected and updated_at values.
 */
package ru.calbelia.flowers.network.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

public class SpecCardNetTest {

    @Test
    public void readsSpeciesCardAndItsBooksFromServerKeys() {
        String json = "{\"id\":3,\"name\":\"Ромашка\",\"sname\":\"Аптечная ромашка\",\"slatin\":\"Chamomilla\","
                + "\"created_at\":\"2024-01-02\",\"demo\":1,\"cards\":[{}],\"attrs\":[{},{}],"
                + "\"books\":[{\"id\":5,\"shortText\":\"Аудиогид\",\"selected\":1,\"updated_at\":\"2024-02-03\"}]}";
        // Gson skips every field without @Expose here, so each asserted value also shows that its
        // field is annotated.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        SpecCardNet card = gson.fromJson(json, SpecCardNet.class);

        assertEquals("Аптечная ромашка", card.getSynonym());
        assertEquals("Chamomilla", card.getSynonymLatin());
        assertEquals("2024-01-02", card.getCreatedAt());
        assertEquals(1, card.getAtlasCards().size());
        assertEquals(2, card.getAttrs().size());
        BookNet book = card.getShortCards().get(0);
        assertEquals("Аудиогид", book.getShortText());
        assertEquals(1, book.getSelected());
        assertEquals("2024-02-03", book.getUpdatedAt());
    }
}
