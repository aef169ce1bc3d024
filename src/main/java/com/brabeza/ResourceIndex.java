/*
 * Indexes ResourceWrapper objects in insertion order, by unique ID, by underlying MPXJ Resource
 * and by non-empty group name. add ignores a wrapper that is already in the list. find uses the
 * Resource map first and otherwise falls back to a linear search of the importer's resource store.
 * That search matches both name and initials with null-safe equality and returns the first match.
 */
package com.brabeza;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.sf.mpxj.Resource;

class ResourceIndex {
    public ResourceIndex(final ProjectImporter project) {
        this.project = project;
        this.resources = new LinkedList<ResourceWrapper>();
        this.resourcesById = new HashMap<Integer, ResourceWrapper>();
        this.resourcesByResource = new HashMap<Resource, ResourceWrapper>();
        this.resourcesByGroup = new HashMap<String, LinkedList<ResourceWrapper>>();
    }

    /**
     * The duplicate check is a linear LinkedList scan, and a repeated add leaves all four indexes
     * untouched.
     */
    void add(final ResourceWrapper resource) {
        if (this.resources.contains(resource)) {
            return;
        }
        this.resources.add(resource);
        this.resourcesById.put(resource.getUniqueId(), resource);
        this.resourcesByResource.put(resource.getResource(), resource);
        final String group = resource.getGroup();
        // Resources with a null or empty group are absent from group lookups. With the flag
        // non-zero, the group's existing list is replaced by a new one holding only this resource.
        if (group != null && group.length() > 0) {
            LinkedList<ResourceWrapper> list;
            if (this.resourcesByGroup.containsKey(group)) {
                list = this.resourcesByGroup.get(group);
                if (TaskWrapper.flag != 0) {
                    list = new LinkedList<ResourceWrapper>();
                }
            } else {
                list = new LinkedList<ResourceWrapper>();
            }
            list.add(resource);
            this.resourcesByGroup.put(group, list);
        }
    }

    ResourceWrapper find(final Resource resource) {
        if (this.resourcesByResource.containsKey(resource)) {
            return this.resourcesByResource.get(resource);
        }
        return findByNameAndInitials(resource);
    }

    /**
     * Searches the importer's store rather than this index, in store order. Returns null on no
     * match, on a non-zero flag, or when a NullPointerException occurs, such as for a null
     * argument.
     */
    ResourceWrapper findByNameAndInitials(final Resource resource) {
        final int flag = TaskWrapper.flag;
        try {
            final List<ResourceWrapper> list = ProjectImporter.readResourceStore(this.project).getResources();
            for (ResourceWrapper r : list) {
                if (flag != 0) {
                    return null;
                }
                if (Objects.equals(r.getName(), resource.getName()) && Objects.equals(r.getInitials(), resource.getInitials())) {
                    return r;
                }
                if (flag != 0) {
                    return null;
                }
            }
        } catch (final NullPointerException exception) {
            return null;
        }
        return null;
    }

    LinkedList<ResourceWrapper> getResources() {
        return this.resources;
    }

    Set<String> getGroupNames() {
        return this.resourcesByGroup.keySet();
    }

    /**
     * Returns the live group list, or null for a name with no resources.
     */
    LinkedList<ResourceWrapper> getGroup(final String name) {
        return this.resourcesByGroup.get(name);
    }

    private LinkedList<ResourceWrapper> resources;

    private HashMap<Integer, ResourceWrapper> resourcesById;

    private HashMap<Resource, ResourceWrapper> resourcesByResource;

    private HashMap<String, LinkedList<ResourceWrapper>> resourcesByGroup;

    final ProjectImporter project;
}
