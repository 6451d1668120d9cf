package com.zalnorio.browser;

import static org.junit.Assert.*;

import com.zalnorio.utils.InvertedIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The rules address bar suggestions rest on. */
@RunWith(RobolectricTestRunner.class)
public class InvertedIndexTest {

    @Test
    public void wordPrefixesCaseIgnoredOneSetPerTermResetKeepsItems() throws Exception {
        InvertedIndex index = new InvertedIndex();
        WebPageItem news = new WebPageItem("Daily News", "http://news.example.com/");
        WebPageItem blank = new WebPageItem(null, "http://Other.org/Example");
        index.add(news, new String[]{"title", "url"});
        index.add(blank, new String[]{"title", "url"});

        List<Object> found = index.search("EXAM  dai xam");
        assertEquals(3, found.size());
        assertEquals(new HashSet<Object>(Arrays.asList(news, blank)), found.get(0));
        assertEquals(Collections.singleton(news), found.get(1));
        assertTrue(((HashSet<?>) found.get(2)).isEmpty());

        WebPageItem later = new WebPageItem("Example", "http://later.net/");
        index.add(later, new String[]{"title"});
        index.reset();
        assertEquals(new HashSet<Object>(Arrays.asList(news, blank, later)), index.search("Exam").get(0));
    }
}
