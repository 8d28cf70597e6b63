/*
 * Treats each character of the given alphabet string as one section and links cities to sections,
 * in both directions, by the upper-cased first character of their pinyin. Both lookups assume the
 * list is ordered by that letter. The list is read live, so edits to it show in the next call.
 * Cities with empty pinyin, or pinyin that starts outside the alphabet, get section -1.
 */
package com.evralix.views;

import android.widget.SectionIndexer;

import com.evralix.beans.CityInfo;

import java.util.List;

/**
 * Alphabet sections of a city list sorted by pinyin: a section is a letter of the alphabet, the
 * city at a position belongs to the section of the first letter of its pinyin.
 */
public class MySectionIndexer implements SectionIndexer {

    private final List<CityInfo> citys;
    private final String alphabet;

    public MySectionIndexer(List<CityInfo> citys, String alphabet) {
        this.citys = citys;
        this.alphabet = alphabet;
    }

    @Override
    public Object[] getSections() {
        // A new array is built on each call, holding one single-character string per alphabet
        // position in alphabet order.
        String[] sections = new String[alphabet.length()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = String.valueOf(alphabet.charAt(i));
        }
        return sections;
    }

    /**
     * First position whose letter is this section's or a later one; the list size when there is
     * none (also for a section past the alphabet).
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0) {
            return 0;
        }
        if (section >= alphabet.length()) {
            return citys.size();
        }
        for (int i = 0; i < citys.size(); i++) {
            // A linear scan in which section -1 never matches, so such cities are skipped. For
            // example, with alphabet "ABC" and cities starting A, C, C, section 1 returns position
            // 1, the first C.
            if (sectionOf(i) >= section) {
                return i;
            }
        }
        return citys.size();
    }

    @Override
    public int getSectionForPosition(int position) {
        if (citys.isEmpty()) {
            return 0;
        }
        // Out-of-range positions are clamped to the first or last city instead of failing.
        position = Math.max(0, Math.min(citys.size() - 1, position));
        int section = sectionOf(position);
        // Letters outside the alphabet report section 0, so the index is never given a negative
        // section.
        return section < 0 ? 0 : section;
    }

    /** Index of the first pinyin letter in the alphabet, -1 for none. */
    private int sectionOf(int position) {
        String pinyin = citys.get(position).pinyin;
        if (pinyin == null || pinyin.isEmpty()) {
            return -1;
        }
        // The letter is upper-cased before the lookup, so alphabet characters whose upper case
        // differs from them never match.
        return alphabet.indexOf(Character.toUpperCase(pinyin.charAt(0)));
    }
}
