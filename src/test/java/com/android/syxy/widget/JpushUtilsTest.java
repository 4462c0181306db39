/*
 * Runs under Robolectric and checks that JpushUtils tag calls are mirrored in the JpushDao table.
 * After each call, the test reads back every stored key and compares the result with the expected
 * tags.
 */
package com.android.syxy.widget;

import static org.junit.Assert.assertEquals;

import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.JpushDao;
import com.jpush.dao.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class JpushUtilsTest {

    /**
     * Collecting keys into a set ignores row order and merges duplicate keys, so each assert
     * checks only which tags are present.
     */
    private static Set<String> stored() {
        Set<String> keys = new HashSet<>();
        for (Object o : JpushDao.getJpushDao().searchAll()) {
            keys.add(((Note) o).getPUSH_KEY());
        }
        return keys;
    }

    @Test
    public void tagsAreKeptInTheTable() {
        // Set before any tag call because the row read back later must carry this id.
        GlobalConstant.USER_ID = "7";
        JpushUtils.myTag(Arrays.asList("course_1", "album_2"));
        assertEquals(new HashSet<>(Arrays.asList("course_1", "album_2")), stored());

        JpushUtils.addTag("course_3");
        assertEquals(new HashSet<>(Arrays.asList("course_1", "album_2", "course_3")), stored());

        JpushUtils.delTag("album_2");
        assertEquals(new HashSet<>(Arrays.asList("course_1", "course_3")), stored());
        // get(0) throws if the search finds no row.
        List<?> rows = JpushDao.getJpushDao().search("course_3");
        assertEquals("7", ((Note) rows.get(0)).getUserId());

        // a fresh login replaces every tag
        JpushUtils.myTag(Arrays.asList("album_9"));
        assertEquals(new HashSet<>(Arrays.asList("album_9")), stored());
    }
}
