/*
 * Builds SiteBSTree<CityInfo> trees with insert(key, name, abbreviation) and reads them back with
 * inOrder. The tests check the order of the names and that each CityInfo keeps its key as pinyin.
 */
package com.evralix.mvp_view.helper;

import static org.junit.Assert.assertEquals;

import com.evralix.beans.CityInfo;

import org.junit.Test;

import java.util.List;

/**
 * The country list of ChangedCountryActivity comes out sorted by pinyin key.
 */
public class SiteBSTreeTest {

    @Test
    public void inOrderSortsByKeyIgnoringCaseAndKeepsInsertOrderForEqualKeys() {
        SiteBSTree<CityInfo> tree = new SiteBSTree<>();
        tree.insert("zhongguo", "China", "CN");
        tree.insert("Aodaliya", "Australia", "AU");
        tree.insert("meiguo", "United States", "US");
        tree.insert("baxi", "Brazil", "BR");
        tree.insert("meiguo", "Second M", "XX");
        tree.insert("Riben", "Japan", "JP");

        List<CityInfo> list = tree.inOrder();
        assertEquals(6, list.size());
        // Case is ignored, so "Aodaliya" comes before "baxi" and "Riben" falls between "meiguo"
        // and "zhongguo"; the two "meiguo" entries stay in insert order.
        String[] names = {"Australia", "Brazil", "United States", "Second M", "Japan", "China"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], list.get(i).name);
        }
        assertEquals("AU", list.get(0).abbreviation);
        assertEquals("Aodaliya", list.get(0).pinyin);
    }

    @Test
    public void longSortedInputDoesNotOverflow() {
        SiteBSTree<CityInfo> tree = new SiteBSTree<>();
        for (int i = 0; i < 3000; i++) {
            // Zero padding keeps string order equal to number order (k00009 before k00010).
            // Ascending keys give an unbalanced tree its deepest shape.
            tree.insert(String.format("k%05d", i), "n" + i, "c");
        }
        List<CityInfo> list = tree.inOrder();
        assertEquals(3000, list.size());
        assertEquals("n2999", list.get(2999).name);
    }
}
