/*
 * Holds a resource row's ID and name from the Resources sheet, keyed by ID when assignments are
 * read.
 */
package com.brabeza;

/**
 * One resource row of an imported sheet.
 */
class ResourceRecord {
    private final Integer id;

    private final String name;

    ResourceRecord(final Integer id, final String name) {
        this.id = id;
        this.name = name;
    }

    Integer getId() {
        return this.id;
    }

    String getName() {
        return this.name;
    }
}
