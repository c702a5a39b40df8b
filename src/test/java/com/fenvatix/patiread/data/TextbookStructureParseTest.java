/*
 * Builds textbook-structure replies from JSON text and checks the tree MyTextbookData2 makes of
 * them. Textbooks map to volumes, and volumes map to lesson lists, all keyed by LessonData in
 * insertion order. Gaps in the JSON become empty names or placeholder rows.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The JSON wrapper as the live parsers use it: MyTextbookData2 on a getTextbookStructureUrl reply
 * (teacher's publish-homework dialog) and OptionData on a plan category (MakePlansActivity).
 */
public class TextbookStructureParseTest {

    private static MyTextbookData2 parseReply(String data) {
        // Wraps the array in the full reply shape, a header plus data.data. MyTextbookData2 is
        // handed the outer data object, so the parser itself must step into the inner data array.
        String reply = "{\"header\":{\"code\":200,\"message\":\"\",\"userRole\":2},\"data\":{\"data\":" + data + "}}";
        return MyTextbookData2.parse(JsonObject.parse(reply).getJsonObject("data"));
    }

    /**
     * Renders lessons as id:name so a whole level compares as one string, in order.
     */
    private static String names(Iterable<LessonData> lessons) {
        List<String> names = new ArrayList<>();
        for (LessonData lesson : lessons) {
            names.add(lesson.id + ":" + lesson.name);
        }
        return names.toString();
    }

    /**
     * Picks a map value by position. This relies on the map keeping insertion order, as
     * LinkedHashMap does.
     */
    private static <V> V valueAt(Map<LessonData, V> map, int index) {
        return new ArrayList<>(map.values()).get(index);
    }

    @Test
    public void nestedArraysBecomeTheTextbookVolumeLessonTree() {
        MyTextbookData2 tree = parseReply("[{\"id\":\"7\",\"name\":\"人教版一年级上册\",\"child\":[{\"id\":\"71\",\"name\":\"第一单元\","
                + "\"child\":[{\"id\":\"711\",\"name\":\"天地人\"},{\"id\":\"712\",\"name\":\"金木水火土\"}]}]}]");

        // Index 0 is a leading prompt row with id -1, so the first real textbook is at index 1.
        assertEquals("[-1:请选择教材, 7:人教版一年级上册]", names(tree.map.keySet()));
        LinkedHashMap<LessonData, ArrayList<LessonData>> volumes = valueAt(tree.map, 1);
        assertEquals("[71:第一单元]", names(volumes.keySet()));
        assertEquals("[711:天地人, 712:金木水火土]", names(valueAt(volumes, 0)));
    }

    @Test
    public void absentAndNullKeysGiveEmptyNamesAndPlaceholderRows() {
        MyTextbookData2 tree = parseReply("[{\"id\":\"8\",\"name\":null,\"child\":null},{\"id\":\"9\"},"
                + "{\"name\":\"苏教版\",\"child\":[{\"id\":\"91\",\"name\":\"第二单元\",\"child\":[]}]}]");

        // A null or absent name reads as an empty string, and so does an absent id.
        assertEquals("[-1:请选择教材, 8:, 9:, :苏教版]", names(tree.map.keySet()));
        // A textbook whose child is null gets one placeholder volume, which holds one placeholder
        // lesson.
        assertEquals("[:暂无课本]", names(valueAt(tree.map, 1).keySet()));
        assertEquals("[:暂无课文]", names(valueAt(valueAt(tree.map, 1), 0)));
        // A textbook with no child key at all gets the same placeholder volume.
        assertEquals("[:暂无课本]", names(valueAt(tree.map, 2).keySet()));
        // A volume whose child array is empty gets the placeholder lesson alone.
        assertEquals("[:暂无课文]", names(valueAt(valueAt(tree.map, 3), 0)));
    }

    @Test
    public void aNumericKeyIsReadThroughGetNum() {
        OptionData option = OptionData.parser(JsonObject.parse("{\"key\":3,\"value\":\"每天\",\"childs\":[{\"key\":\"31\",\"name\":\"早读\"}]}"));

        // The number 3 in key comes back as the string "3".
        assertEquals("3", option.key);
        assertEquals("每天", option.name);
        assertEquals("31", option.childs.get(0).key);
    }
}
