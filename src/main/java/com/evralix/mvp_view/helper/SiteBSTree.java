/*
 * Keeps country entries in a binary search tree keyed by pinyin so they can be read back sorted.
 * insert wraps each name in a new CityInfo and walks down from the root, comparing keys without
 * regard to case. inOrder then walks the tree with an explicit stack. Keys inside the tree are
 * never null, and size only presizes the result list.
 */
package com.evralix.mvp_view.helper;

import com.evralix.beans.CityInfo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Binary search tree that sorts the country list by the pinyin (or first letters) of each name:
 * insert adds a country under its key, inOrder returns the countries in key order (case is
 * ignored); countries with the same key keep the order they were inserted in.
 *
 * @param <T> the kind of entry the list is built for (CityInfo)
 */
public class SiteBSTree<T> {

    /**
     * Null until the first insert; inOrder returns an empty list for an empty tree.
     */
    private Node root;
    private int size;

    private static class Node {
        final CityInfo info;
        Node left;
        Node right;

        Node(CityInfo info) {
            this.info = info;
        }
    }

    /**
     * @param key          pinyin of the name; its first letter gives the list's index section
     * @param name         name shown
     * @param abbreviation country code
     */
    public void insert(String key, String name, String abbreviation) {
        CityInfo info = new CityInfo();
        // A null key is stored as an empty string so compareToIgnoreCase never meets null; it then
        // sorts before any non-empty key.
        info.pinyin = key == null ? "" : key;
        info.name = name;
        info.abbreviation = abbreviation;
        Node node = new Node(info);
        size++;
        if (root == null) {
            root = node;
            return;
        }
        Node current = root;
        while (true) {
            // Equal keys go right, so they come out after the ones inserted earlier: inserting
            // "bei", "ao", "Bei" yields ao, bei, Bei.
            if (info.pinyin.compareToIgnoreCase(current.info.pinyin) < 0) {
                if (current.left == null) {
                    current.left = node;
                    return;
                }
                current = current.left;
            } else {
                if (current.right == null) {
                    current.right = node;
                    return;
                }
                current = current.right;
            }
        }
    }

    /**
     * All entries in key order (iterative, so a long already-sorted list does not exhaust the
     * stack).
     */
    public List<CityInfo> inOrder() {
        List<CityInfo> result = new ArrayList<>(size);
        Deque<Node> stack = new ArrayDeque<>();
        Node current = root;
        while (current != null || !stack.isEmpty()) {
            // Pushes the whole left chain. The node popped next holds the smallest key not yet
            // output, and its right subtree is then walked the same way.
            while (current != null) {
                stack.push(current);
                current = current.left;
            }
            current = stack.pop();
            result.add(current.info);
            current = current.right;
        }
        return result;
    }
}
