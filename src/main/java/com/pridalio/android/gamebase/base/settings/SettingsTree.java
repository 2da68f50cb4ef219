/*
 * Read access to localized strings by language: a node or child by name, all nodes as a map, the
 * child names and a node's attributes.
 */
package com.pridalio.android.gamebase.base.settings;

import java.util.List;
import java.util.Map;

/**
 * A tree of localized strings: one node per language code. Every lookup returns non-null values.
 */
public interface SettingsTree {
    LocalizedStrings getNode(String name);

    Map<String, LocalizedStrings> getNodes();

    LocalizedStrings getChild(String name);

    List<String> getChildNames();

    Map<String, String> getAttributes(String name);
}
