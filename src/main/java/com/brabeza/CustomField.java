/*
 * Builds, once at class load, a shared table from field ids to MPXJ task fields: eleven standard
 * fields keyed by their own id and thirty custom text fields keyed from 150. Callers look fields
 * up by id or walk them all, and applyAliasMap stamps each entry with the name the loaded file
 * gives it. The table and its aliases are static, so every project sees the aliases of the last
 * call.
 */
package com.brabeza;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.mpxj.TaskField;

/**
 * The task fields that filters and {@link TaskWrapper#getField(int)} name by id;
 * ids 150 to 179 are the 30 custom text fields of an imported sheet.
 */
public class CustomField {
    /** The kinds of field; applyFilters collects the indexes of the custom ones. */
    enum Kind {
        STANDARD, CUSTOM
    }

    public static final int NAME = 1;
    public static final int START = 2;
    public static final int FINISH = 3;
    public static final int PERCENT_COMPLETE = 5;
    public static final int RESOURCE_NAMES = 6;
    public static final int WBS = 7;
    public static final int OUTLINE_LEVEL = 8;
    public static final int PREDECESSORS = 9;
    public static final int OUTLINE_NUMBER = 10;
    public static final int MILESTONE = 11;
    public static final int CRITICAL = 12;
    /** The first custom text field; the others follow up to 179. */
    public static final int CUSTOM_TEXT = 150;
    /** Stands for no field. */
    public static final int NONE = 200;

    /**
     * LinkedHashMap keeps getAll in insertion order: the standard fields as added, then TEXT1 to
     * TEXT30.
     */
    private static final Map<Integer, CustomField> fields = new LinkedHashMap<Integer, CustomField>();

    static {
        add(NAME, TaskField.NAME);
        add(START, TaskField.START);
        add(FINISH, TaskField.FINISH);
        add(PERCENT_COMPLETE, TaskField.PERCENT_COMPLETE);
        add(RESOURCE_NAMES, TaskField.RESOURCE_NAMES);
        add(WBS, TaskField.WBS);
        add(OUTLINE_LEVEL, TaskField.OUTLINE_LEVEL);
        add(PREDECESSORS, TaskField.PREDECESSORS);
        add(OUTLINE_NUMBER, TaskField.OUTLINE_NUMBER);
        add(MILESTONE, TaskField.MILESTONE);
        add(CRITICAL, TaskField.CRITICAL);
        for (int i = 0; i < 30; i++) {
            // Id 152, for example, maps to TEXT3 with index 2.
            fields.put(CUSTOM_TEXT + i, new CustomField(TaskField.valueOf("TEXT" + (i + 1)), Kind.CUSTOM, i));
        }
    }

    private static void add(final int id, final TaskField field) {
        fields.put(id, new CustomField(field, Kind.STANDARD, id));
    }

    private final TaskField field;

    private final Kind kind;

    private final int index;

    /**
     * Null when the file gives the field no name.
     */
    private String alias;

    private CustomField(final TaskField field, final Kind kind, final int index) {
        this.field = field;
        this.kind = kind;
        this.index = index;
    }

    static CustomField getById(final int id) {
        // Ids without a field, such as 4 or 180, give null.
        return fields.get(id);
    }

    static Collection<CustomField> getAll() {
        return fields.values();
    }

    /**
     * Takes the names that the loaded file gives its task fields.
     */
    static void applyAliasMap(final Map<TaskField, String> aliases) {
        for (final CustomField field : fields.values()) {
            // Every field is reassigned, so a field absent from the map loses an earlier alias.
            field.alias = aliases.get(field.field);
        }
    }

    /**
     * @return the value of the MPXJ TaskField.
     */
    int getTaskField() {
        return this.field.getValue();
    }

    Kind getKind() {
        return this.kind;
    }

    /**
     * @return the custom field's number from 0, or a standard field's id.
     */
    int getIndex() {
        return this.index;
    }
}
