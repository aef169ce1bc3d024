/*
 * Opens the project file named by the first argument and prints its name. It then prints one line
 * per task with WBS, name, outline level, resource names and each predecessor's WBS and link type.
 * After that come the resources with their group and assignment count, then the calendars and the
 * views. It needs one argument; with none, args[0] throws ArrayIndexOutOfBoundsException.
 */
import com.brabeza.CalendarWrapper;
import com.brabeza.CustomField;
import com.brabeza.PredecessorRef;
import com.brabeza.PredecessorRefs;
import com.brabeza.ProjectImporter;
import com.brabeza.ResourceWrapper;
import com.brabeza.TaskWrapper;
import com.brabeza.ViewWrapper;

/**
 * Opens the project file named by the argument and prints what it holds.
 */
public class Example {
    public static void main(final String[] args) throws Exception {
        final ProjectImporter project = new ProjectImporter().open(args[0], false);
        System.out.println("Project: " + project.getProjectName());
        for (final TaskWrapper task : project.getTasks()) {
            final StringBuilder predecessors = new StringBuilder();
            // The cast holds because getField returns the task's PredecessorRefs for this id.
            final PredecessorRefs refs = (PredecessorRefs) task.getField(CustomField.PREDECESSORS);
            for (final PredecessorRef ref : refs.getRefs()) {
                predecessors.append(' ').append(ref.getTask().getWbs()).append(' ').append(ref.getType());
            }
            // The outline level printed here is the task's own level plus the level set through
            // setLevel.
            System.out.println("Task " + task.getWbs() + " '" + task.getTask().getName() + "' level " + task.getField(CustomField.OUTLINE_LEVEL)
                    + ", resources: " + task.getField(CustomField.RESOURCE_NAMES) + ", after:" + predecessors);
        }
        for (final ResourceWrapper resource : project.getResources()) {
            System.out.println("Resource '" + resource.getName() + "' group '" + resource.getGroup() + "', " + resource.getAssignments().size() + " assignments");
        }
        for (final CalendarWrapper calendar : project.getCalendars()) {
            System.out.println("Calendar '" + calendar.getName() + "'");
        }
        for (final ViewWrapper view : project.getViews()) {
            System.out.println("View '" + view.getName() + "'");
        }
    }
}
