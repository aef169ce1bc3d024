/*
 * Reads a project schedule and wraps its tasks, resources, assignments, calendars, filters and
 * views in wrapper objects. Task, resource and filter wrappers are held in TaskIndex,
 * ResourceIndex and FilterRegistry. open resets per-load state, then openFile picks a loader by
 * file extension. loadFile reads through an MPXJ reader and links hierarchy, assignments and
 * predecessors, while importFile builds a fresh MPXJ ProjectFile from ProjectData records.
 * addSubproject opens a second importer on another file and splices its tasks and resources into
 * this one, with unique ids shifted by an offset. The static fields baseDirectory, idCounter,
 * sppLoaded and subprojectTasks are shared by every instance, so the nested importers see and
 * change the main project's values.
 */
package com.brabeza;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.mpxj.AccrueType;
import net.sf.mpxj.DateOrder;
import net.sf.mpxj.Day;
import net.sf.mpxj.Duration;
import net.sf.mpxj.Filter;
import net.sf.mpxj.GenericCriteria;
import net.sf.mpxj.Priority;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectDateFormat;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ProjectHeader;
import net.sf.mpxj.Rate;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.Resource;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.SubProject;
import net.sf.mpxj.Task;
import net.sf.mpxj.TaskField;
import net.sf.mpxj.TaskType;
import net.sf.mpxj.TestOperator;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.View;
import net.sf.mpxj.ViewState;
import net.sf.mpxj.WorkContour;
import net.sf.mpxj.mpp.GanttChartView;
import net.sf.mpxj.mpp.MPPReader;
import net.sf.mpxj.mspdi.MSPDIReader;
import net.sf.mpxj.reader.AbstractProjectReader;

/**
 * Loads a project file and exposes its tasks, resources, assignments,
 * calendars, filters and views.
 */
public class ProjectImporter
{
   /**
    * Next id handed out to generated filters.
    */
   private static int idCounter = 0xf000;

   /**
    * Indicates what source type this project comes from.
    */
   private ProjectSourceType sourceType = ProjectSourceType.NONE;

   /**
    * Stores the data describing all the tasks.
    */
   private TaskIndex taskStore = null;
   /**
    * Index of resource wrappers, recreated by openFile for each load and filled by loadFile,
    * importFile and addSubproject; linkAssignments looks resources up here.
    */
   private ResourceIndex resourceStore = null;
   /**
    * Recreated by openFile; at the end of a main-project load it is filled with the project's task
    * filters, and hasCalendarItem and hasItemFor query it.
    */
   private FilterRegistry filterRegistry = null;
   /**
    * Rebuilt by linkAssignments, which clears it first, so it holds only assignments whose task
    * and resource both have wrappers; null until a load reaches that point.
    */
   private LinkedList<AssignmentWrapper> assignments = null;
   /**
    * loadFile only creates this list when it is null, which is why open resets it before each
    * load; importFile replaces it with a list holding one default calendar.
    */
   private LinkedList<CalendarWrapper> calendars = null;

   /**
    * Currency formatting rules used by importer.
    */
   private NumberFormat numberFormat = null;

   /**
    * Locale used by this project.
    */
   private Locale locale = null;

   /**
    * Settings of this project.
    */
   private ProjectSettings settings = null;

   /**
    * Directory of the main project file.
    */
   private static String baseDirectory = null;

   /**
    * Earliest start and latest finish of the project. For MSPDI files and imported data they come
    * from the task extents, otherwise from the project header; addSubproject can widen them.
    */
   private Date startDate = null;
   private Date finishDate = null;

   /**
    * Views described by this project.
    */
   private LinkedList<ViewWrapper> views = null;

   /**
    * When set, the WBS of the tasks is renumbered after loading.
    */
   private boolean wbsNumbered = false;

   /**
    * Static and built at class load by xorChars and xorToString from an encoded constant;
    * setSharedName replaces it for every instance at once.
    */
   private static String sharedName = xorToString(xorChars("K$\024|Px\042"));

   /**
    * Interface to data from project header.
    */
   private ProjectHeader header = null;

   /**
    * Starting day of the week in this project, in range 0 - 6.
    */
   private int weekStartDay = 1;

   /**
    * Encoded string constants.
    */
   private static final String[] labels =
   {
      xorToString(xorChars("O>\0366Az%\0206]z%[xZ;%\016t\030k$\024|Px\042")), xorToString(xorChars("H\042\032xQz$\037")), xorToString(xorChars("]?\025\177Fs")),
      xorToString(xorChars("}?\027s\033h3\013wGz\042\024d")), xorToString(xorChars("H\042\032dA")), xorToString(xorChars("5g")),
      xorToString(xorChars("U9")), xorToString(xorChars("N&\037wA~")), xorToString(xorChars("x#\010bZv")),
      xorToString(xorChars("\1347\025bAV9\037s")), xorToString(xorChars("]?\027bPi")), xorToString(xorChars("8zX5\0055fK")),
      xorToString(xorChars("O>\0366Ei9\021sVov\030w[<\042[tP;!\011\177Ao3\025")), xorToString(xorChars("L$\022b\134u1[b]~v\013dZq3\030b\025}7\022zP\177")), xorToString(xorChars("5;\013f")),
      xorToString(xorChars("5;\013b")), xorToString(xorChars("5.\027e")), xorToString(xorChars("5.\026z")),
      xorToString(xorChars("O>\0366Sr:\0366\134hv\026\177Fh?\025q\025t$[yS;8\0246^u9\014x\025o/\013s")), xorToString(xorChars("X7\0251A;$\036wQ;\042\023s\025h#\031;Ei9\021sVov")), xorToString(xorChars("H\006+")),
      xorToString(xorChars("Z8[EeKv\013dZq3\030b\025r%[yE~8\036r\025t8\027o\025l?\017~\025r%(fE]?\027s\025h3\017"))
   };

   /**
    * Helper object used for resolving date formats.
    */
   private DateFormatter dateFormat = null;

   /**
    * Custom document properties of this project, by name.
    */
   private HashMap<Object, Object> documentSummary = null;

   private Vector<PendingItem> pendingItems = new Vector<PendingItem>();

   /**
    * Name of the file from which this project is loaded.
    */
   private String fileName = null;

   /**
    * Items of the filter currently being built.
    */
   private LinkedList<FilterItem> filterItems = null;

   /**
    * Indexes of the custom fields selected while applying stored filters.
    */
   private ArrayList<Integer> ganttUniqueIds = new ArrayList<Integer>();

   /**
    * Set when the stored filter properties select custom fields.
    */
   private boolean stateChanged = false;

   /**
    * Wrapper around the loaded MPXJ project.
    */
   private ProjectWrapper project = null;

   /**
    * Indicates whether a sub-project file was merged into this project.
    */
   private boolean subprojectMerged;

   public static int unusedCounter = 0;
   /**
    * Set once an SPP project has been loaded. Being static, it stays visible to the nested
    * importers that addSubproject creates, and addSubproject passes it on as their isSppFile flag.
    */
   private static boolean sppLoaded = false;

   /**
    * Tasks of the main project which refer to a sub-project.
    */
   private static LinkedList<TaskWrapper> subprojectTasks = new LinkedList<TaskWrapper>();

   /**
    * Default constructor.
    */
   public ProjectImporter()
   {
      // settings and the views list are created once per instance and outlive repeated open calls;
      // open clears views but keeps settings.
      settings = new ProjectSettings();
      views = new LinkedList<ViewWrapper>();
   }

   /**
    * Delegates to ProjectWrapper.write. Any Throwable is turned into a ProjectException carrying
    * only the fixed message labels[13], and a NullPointerException raised before any project is
    * loaded ends up the same way.
    */
   public void writeFile(String path) throws ProjectException
   {
      if (!canWrite())
      {
         throw new ProjectException(new Exception(labels[12]));
      }

      try
      {
         project.write(path);
      }
      catch (Throwable ex)
      {
         throw new ProjectException(new Exception(labels[13]));
      }
   }

   /**
    * Returns true unconditionally, so the guard in writeFile never raises the labels[12]
    * exception.
    */
   public boolean canWrite()
   {
      return true;
   }

   /**
    * Entry point for a main project. It resets per-load state, including the static fields shared
    * with sub-project importers, and then loads with an empty base directory.
    */
   public ProjectImporter open(String path, boolean isSppFile) throws ProjectException
   {
      wbsNumbered = false;
      calendars = null;
      views.clear();
      startDate = null;
      finishDate = null;
      // Keeps everything up to and including the last occurrence of the system property named by
      // labels[3]. If that value were "/", the path "/home/p/plan.mpp" would give "/home/p/". A
      // path without it gives an empty string, because lastIndexOf returns -1 and adding 1 makes
      // 0.
      baseDirectory = path.substring(0, path.lastIndexOf(System.getProperty(labels[3])) + 1);

      if (null != documentSummary)
      {
         documentSummary.clear();
      }

      // Restarting the counter makes the generated filter ids of each opened project begin again
      // at 0xf000, which is 61440.
      idCounter = 0xf000;
      // The list starts out holding FilterItem.ROOT, but buildFilter clears and refills it, so
      // ROOT only remains until the first filter is built.
      filterItems = new LinkedList<FilterItem>();
      filterItems.add(FilterItem.ROOT);
      ganttUniqueIds.clear();
      stateChanged = false;
      // This static sub-project state would otherwise carry over from the previously opened file.
      sppLoaded = false;
      subprojectTasks.clear();
      subprojectMerged = false;
      // An empty base directory tells loadFile that this is the main project. Only then does it
      // store the summary, wrap tasks, and load views and date formats.
      return openFile(path, "", isSppFile);
   }

   /**
    * Recreates the three indexes and then chooses a loader from the lowercased extension:
    * labels[14], labels[15] and labels[17] go to loadFile, labels[16] goes to importFile. Any
    * other extension ends in a ProjectException with labels[18].
    */
   private ProjectImporter openFile(String path, String baseDirectory, boolean isSppFile) throws ProjectException
   {
      // When TaskWrapper.mode is nonzero, neither branch returns, so even a successful load ends
      // with the exception at the bottom.
      int mode = TaskWrapper.mode;

      taskStore = new TaskIndex(this);
      resourceStore = new ResourceIndex(this);
      filterRegistry = new FilterRegistry(this);

      // The lowercase copy is used only to match extensions; the fileName field keeps the caller's
      // original spelling for getProjectName.
      String fileName = path.toLowerCase();
      this.fileName = path;

      if (fileName.endsWith(labels[14]) || fileName.endsWith(labels[17]) || fileName.endsWith(labels[15]))
      {
         loadFile(path, baseDirectory, isSppFile);

         if (mode == 0)
         {
            System.gc();
            return this;
         }
      }

      if (fileName.endsWith(labels[16]))
      {
         importFile(path);

         if (mode == 0)
         {
            System.gc();
            return this;
         }
      }

      throw new ProjectException(new Exception(), labels[18]);
   }

   /**
    * Loads contents of an MPP or MSPDI project file. Throws ProjectException
    * if the file is missing or cannot be read.
    *
    * @param fileName name of file to open with full path information.
    * @param baseDirectory empty when loading a main project.
    * @param isSppFile whether an SPP project is accepted.
    */
   private void loadFile(String fileName, String baseDirectory, boolean isSppFile) throws ProjectException
   {
      int mode = TaskWrapper.mode;

      // The path might have changed since saving,
      // try using the same directory as the main file.
      if (!new File(fileName).exists())
      {
         // A missing file is relocated only for sub-project loads. The rebuilt path is the static
         // main-project directory plus the bare file name, so "/old/sub.mpp" with main directory
         // "/home/p/" becomes "/home/p/sub.mpp". The new path is not checked here; if it is still
         // missing, the reader fails and the generic catch below reports it.
         boolean relocated = false;

         if (baseDirectory.length() > 0)
         {
            int nameStart = fileName.lastIndexOf(System.getProperty(labels[3])) + 1;
            fileName = ProjectImporter.baseDirectory + fileName.substring(nameStart);
            relocated = mode == 0;
         }

         // A missing main-project file is rejected at once with labels[18].
         if (!relocated)
         {
            String message = labels[18];
            throw new ProjectException(new Exception(message));
         }
      }

      try
      {
         // Files ending in labels[17] are read as MSPDI XML; every other accepted extension goes
         // through MPPReader.
         AbstractProjectReader reader = fileName.toLowerCase().endsWith(labels[17]) ? new MSPDIReader() : new MPPReader();

         if (reader instanceof MPPReader)
         {
            ((MPPReader)reader).setPreserveNoteFormatting(true);
         }

         // The header is fetched once and kept, because getProjectName, initDateFormat and the
         // minutes-per-day getters read it later.
         project = new ProjectWrapper(this, reader.read(new File(fileName)));

         header = project.getProjectHeader();

         String lowerName = fileName.toLowerCase();

         if (lowerName.endsWith(labels[14]) || lowerName.endsWith(labels[15]))
         {
            // MPP is set first and may be upgraded to SPP further down when the marker property is
            // present.
            sourceType = ProjectSourceType.MPP;

            if (null != header)
            {
               // Retrieve document summary.
               Map docSummary = header.getCustomProperties();

               // Only the main project stores its document summary and week start day, so loading
               // a sub-project cannot replace the main project's values.
               if (baseDirectory.length() == 0)
               {
                  this.documentSummary = extractSummaryProperties(docSummary);
                  Day weekStartDay = header.getWeekStartDay();

                  if (null != weekStartDay)
                  {
                     // The MPXJ getValue range is 1-7, map from 0 - 6.
                     this.weekStartDay = weekStartDay.getValue() - 1;
                  }
               }

               // A nonempty property under labels[20] marks an SPP project. A sub-project importer
               // never stores a summary, so for it getProperty returns "" and this branch is
               // skipped.
               if (getPropertyString(labels[20]).length() > 0)
               {
                  if (!isSppFile)
                  {
                     // Callers that do not accept SPP projects get a ProjectException with
                     // labels[21]. The catch below rethrows it unchanged rather than wrapping it.
                     throw new ProjectException(new Exception(labels[21]));
                  }

                  sourceType = ProjectSourceType.SPP;
                  // applyFilters runs here, before any task is wrapped; it needs only the header
                  // and the project wrapper built above.
                  applyFilters();
                  sppLoaded = true;
               }
            }
         }
         else if (lowerName.endsWith(labels[17]))
         {
            sourceType = ProjectSourceType.MSPDI;
         }
      }
      catch (ProjectException ex)
      {
         // Rethrowing keeps the SPP rejection's own message; without this clause the generic
         // handler below would wrap it again.
         throw ex;
      }
      catch (Exception ex)
      {
         // A failed sub-project reports labels[19] plus the path it tried. A failed main project
         // also resets sourceType to NONE, so isSppProject and the update-property getters treat
         // it as unloaded.
         if (baseDirectory.length() > 0)
         {
            String message = labels[19] + fileName;
            throw new ProjectException(ex, message);
         }

         sourceType = ProjectSourceType.NONE;
         throw new ProjectException(ex);
      }

      assignments = new LinkedList<AssignmentWrapper>();

      if (null == calendars)
      {
         calendars = new LinkedList<CalendarWrapper>();
      }

      // Base calendars are wrapped in file order; with a nonzero mode only the first one is
      // wrapped.
      Iterator<?> calendarItr = project.getBaseCalendars().iterator();

      while (calendarItr.hasNext())
      {
         ProjectCalendar cal = (ProjectCalendar)calendarItr.next();
         CalendarWrapper calendarWrapper = new CalendarWrapper(cal, this);
         calendars.add(calendarWrapper);

         if (mode != 0)
         {
            break;
         }
      }

      Iterator<?> taskItr = project.getTasks().iterator();

      while (taskItr.hasNext())
      {
         Task task = (Task)taskItr.next();

         // Captured before the visibility and sub-project filters below, which may skip the task.
         boolean hasSubProject = task.getSubProject() != null;

         Integer offsetId = task.getSubprojectTaskUniqueID();

         TaskWrapper taskWrapper = null;

         // Tasks are wrapped only in a main-project load, and only when they do not belong to a
         // sub-project (a sub-project unique id of null or 0). TaskIndex.isVisible can skip them
         // as well. In a sub-project load nothing is wrapped here, because addSubproject wraps
         // those tasks itself.
         if ((null == offsetId || offsetId.intValue() == 0) && baseDirectory.length() == 0)
         {
            if (!TaskIndex.isVisible(taskStore, task.getUniqueID()))
            {
               continue;
            }

            taskWrapper = new TaskWrapper(task, 0, this);
            taskStore.add(taskWrapper);
         }

         if (null == taskWrapper)
         {
            continue;
         }

         // The parent is looked up in taskStore, so it is found only if it was wrapped earlier in
         // this same iteration.
         linkChildren(task, taskWrapper);

         Task parentTask = task.getParentTask();

         if (null != parentTask)
         {
            TaskWrapper wrapper = getTaskById(parentTask.getUniqueID());

            if (null != wrapper)
            {
               taskWrapper.addParent(wrapper);
            }
         }

         offsetId = task.getSubprojectTaskUniqueID();

         // A sub-project reference is recorded only for main, non-SPP projects whose file name,
         // full path and DOS full path are all nonempty. With mode 0 the DOS file name must be
         // nonempty as well.
         if (hasSubProject && (null == offsetId || offsetId.intValue() == 0) && baseDirectory.length() == 0 && sourceType != ProjectSourceType.SPP)
         {
            SubProject subproject = task.getSubProject();

            if (subproject != null)
            {
               if (subproject.getFileName().length() == 0 || subproject.getFullPath().length() == 0 || subproject.getDosFullPath().length() == 0)
               {
                  continue;
               }

               if (subproject.getDosFileName().length() == 0 && mode == 0)
               {
                  continue;
               }

               taskWrapper.setSubProject(subproject);
               // Collected in the static list that open clears, so it lists only the current main
               // project's sub-project tasks.
               subprojectTasks.add(taskWrapper);
            }
         }

         // For MSPDI the project span is taken from the task extents. For example, tasks spanning
         // days 3 to 10 and days 1 to 5 give a span of days 1 to 10.
         if (sourceType == ProjectSourceType.MSPDI)
         {
            if (null == startDate || taskWrapper.getStartDate().before(startDate))
            {
               startDate = taskWrapper.getStartDate();
            }

            if (null == finishDate || taskWrapper.getFinishDate().after(finishDate))
            {
               finishDate = taskWrapper.getFinishDate();
            }
         }
      }

      // Hierarchy is resolved only after every wrapper exists, so each task can find wrappers for
      // children that appear later in the file.
      LinkedList<TaskWrapper> list = taskStore.getTasks();

      for (TaskWrapper nextItem: list)
      {
         nextItem.resolveHierarchy(this);

         if (mode != 0)
         {
            break;
         }
      }

      project.configureFormats();

      // Cache resources.
      for (Resource resource: project.getResources())
      {
         ResourceWrapper resourceWrapper = new ResourceWrapper(resource, this);

         if (mode != 0)
         {
            return;
         }

         if (null != resourceWrapper.getId())
         {
            resourceStore.add(resourceWrapper);
         }

         if (mode != 0)
         {
            break;
         }
      }

      // Assignments, links, filters, views and date formats are set up only for a main project;
      // addSubproject relinks the merged data itself.
      if (baseDirectory.length() == 0)
      {
         // Renumbering runs only while wbsNumbered is set; renumberTasks clears the flag again.
         if (wbsNumbered)
         {
            renumberTasks(list);
         }

         // Has to run after the resource loop, because linkAssignments drops any assignment whose
         // resource has no wrapper.
         linkAssignments();

         LinkedList<ResourceWrapper> allGroups = resourceStore.getResources();

         for (ResourceWrapper rw: allGroups)
         {
            if (mode != 0)
            {
               break;
            }

            // Resources without work take the work of their assignments.
            if (rw.getWork().getValue() == 0)
            {
               // A resource whose work is 0 gets the sum of its assignments' work values, so
               // assignments of 8 and 16 give 24. The values are added as plain numbers, whatever
               // their units.
               Iterator<?> assignmentItr = rw.getAssignments().iterator();

               while (assignmentItr.hasNext())
               {
                  AssignmentWrapper aw = (AssignmentWrapper)assignmentItr.next();
                  rw.getWork().setValue(rw.getWork().getValue() + aw.getWork().getValue());

                  if (mode != 0)
                  {
                     break;
                  }
               }
            }
         }

         // Predecessors are linked before tasks are bound and filters registered. initDateFormat
         // comes last and reads the header stored earlier.
         linkPredecessors();
         applyToAllTasks();
         CustomField.applyAliasMap(project.getTaskFieldAliasMap());
         filterRegistry.registerAll(project.getTaskFilters());
         loadViews();
         initDateFormat();
      }

      // Header dates are used for every non-MSPDI source, and also for an MSPDI file in which no
      // task was wrapped, such as a sub-project load.
      if (sourceType != ProjectSourceType.MSPDI || null == startDate)
      {
         startDate = project.getProjectHeader().getStartDate();
         finishDate = project.getProjectHeader().getFinishDate();
      }
      // Empty hook called at the end of a completed loadFile.
      onLoadComplete();
   }

   /**
    * Builds an MPXJ ProjectFile in memory from ProjectData records. The steps are: one base
    * calendar, then tasks, predecessors, resources and assignments, then the wrapper and the
    * hierarchy. Any failure to read the records becomes a ProjectException carrying the cause's
    * message.
    */
   private void importFile(String path) throws ProjectException
   {
      int mode = TaskWrapper.mode;

      ProjectData projectData;

      try
      {
         projectData = new ProjectData(path);
      }
      catch (Exception ex)
      {
         throw new ProjectException(ex, ex.getMessage());
      }

      ProjectFile file = new ProjectFile();
      // Currency formatting is set up only on this path, with pattern labels[11] and the currency
      // of the JVM's default locale.
      numberFormat = new DecimalFormat(labels[11]);
      numberFormat.setCurrency(Currency.getInstance(Locale.getDefault()));

      ProjectCalendar baseCal = file.addCalendar();

      CalendarWrapper calendarWrapper = new CalendarWrapper(this);
      baseCal.setName(calendarWrapper.getName());
      // The single calendar gets unique id 1, and each resource created below uses it. Working
      // days 1 to 7 are copied from a default CalendarWrapper.
      baseCal.setUniqueID(1);

      for (int i = 1; i <= 7; i++)
      {
         baseCal.setWorkingDay(Day.getInstance(i), calendarWrapper.getWorkingDay(i));

         if (mode != 0)
         {
            break;
         }
      }

      this.calendars = new LinkedList<CalendarWrapper>();
      calendars.add(calendarWrapper);

      // tasks maps each record to its MPXJ task for the predecessor and child passes; xlTasks maps
      // each wrapper back to its record for the hierarchy pass.
      HashMap<TaskRecord, Task> tasks = new HashMap<TaskRecord, Task>();
      HashMap<TaskWrapper, TaskRecord> xlTasks = new HashMap<TaskWrapper, TaskRecord>();
      locale = Locale.ENGLISH;
      // Recreated although openFile has just built one, so this path always starts from an empty
      // index.
      taskStore = new TaskIndex(this);

      Iterator<?> taskItr = projectData.getTasks().iterator();

      while (taskItr.hasNext())
      {
         TaskRecord tr = (TaskRecord)taskItr.next();
         Task task = file.addTask();
         copyTaskFields(tr, task);
         tasks.put(tr, task);

         TaskWrapper tw = new TaskWrapper(task, 0, this);
         xlTasks.put(tw, tr);
         taskStore.add(tw);

         if (mode != 0)
         {
            break;
         }

         if (null == startDate || tw.getStartDate().before(startDate))
         {
            startDate = tw.getStartDate();
         }

         if (null == finishDate || tw.getFinishDate().after(finishDate))
         {
            finishDate = tw.getFinishDate();
         }
      }

      // The header gets the extents computed above; both stay null if the data holds no tasks.
      file.getProjectHeader().setStartDate(startDate);
      file.getProjectHeader().setFinishDate(finishDate);

      // This is a second pass over the records, so that every predecessor's MPXJ task already
      // exists. getTaskByID works because copyTaskFields gives each task the record's id. No lag
      // is set.
      Iterator<?> recordItr = projectData.getTasks().iterator();

      while (recordItr.hasNext())
      {
         TaskRecord tr = (TaskRecord)recordItr.next();

         PredecessorList list = tr.getPredecessors();

         Task task = tasks.get(tr);

         if (null != list)
         {
            Iterator<?> itr = list.getEntries().iterator();

            while (itr.hasNext())
            {
               PredecessorEntry entry = (PredecessorEntry)itr.next();

               int type = entry.getType();

               task.addPredecessor(file.getTaskByID(entry.getTaskId()), RelationType.getInstance(type), null);

               if (mode != 0)
               {
                  break;
               }
            }
         }
      }

      // One zero duration and one zero hourly rate are shared by every imported resource.
      Duration zero = Duration.getInstance(0.0, TimeUnit.HOURS);
      Rate hourlyZero = new Rate(0.0, TimeUnit.HOURS);

      Iterator<?> itr = projectData.getResources().iterator();

      while (itr.hasNext())
      {
         ResourceRecord rr = (ResourceRecord)itr.next();
         Resource resource = file.addResource();
         // The id and unique id are both the record id, so getResourceByUniqueID in the assignment
         // loop finds the resource. The initials are the first character of the name, so an empty
         // name makes substring throw StringIndexOutOfBoundsException, which nothing here catches.
         resource.setID(rr.getId());
         resource.setUniqueID(rr.getId());
         resource.setName(rr.getName());
         resource.setInitials(rr.getName().substring(0, 1));
         resource.setGroup("");
         resource.setMaxUnits(0);
         resource.setStandardRate(hourlyZero);
         resource.setOvertimeRate(hourlyZero);
         resource.setCostPerUse(0);
         resource.setAccrueAt(AccrueType.PRORATED);
         resource.setWork(zero);
         resource.setCode("");
         resource.setNotes("");
         resource.setResourceCalendar(baseCal);

         ResourceWrapper resourceWrapper = new ResourceWrapper(resource, this);
         this.resourceStore.add(resourceWrapper);

         if (mode != 0)
         {
            break;
         }
      }

      this.assignments = new LinkedList<AssignmentWrapper>();

      Iterator<?> assignmentItr = projectData.getAssignments().iterator();

      while (assignmentItr.hasNext())
      {
         AssignmentRecord ar = (AssignmentRecord)assignmentItr.next();

         // Assignments whose task has no wrapper are skipped, and so is the resource lookup for
         // them.
         TaskWrapper taskWrapper = getTaskById(ar.getTaskRef().getId());

         if (mode != 0)
         {
            break;
         }

         Task task = (null != taskWrapper) ? taskWrapper.getTask() : null;

         if (null != task)
         {
            ResourceAssignment ra = task.addResourceAssignment(file.getResourceByUniqueID(ar.getResource().getId()));
            ra.setResourceUniqueID(ar.getResource().getId());
            ra.setStart(task.getStart());
            ra.setFinish(task.getFinish());
            // Each imported assignment is full time with a flat contour and carries the task's
            // dates and work. Actual work is set only when the task's percentage equals 100.
            ra.setUnits(100d);
            ra.setWork(task.getWork());
            ra.setWorkContour(WorkContour.FLAT);

            if (task.getPercentageComplete().equals(100))
            {
               ra.setActualWork(task.getWork());
            }
         }
      }

      // The wrapper is created only after the file is complete, because linkAssignments and
      // linkPredecessors read from it.
      project = new ProjectWrapper(this, file);

      linkAssignments();

      linkPredecessors();

      List<Task> childTasks = new LinkedList<Task>();

      Iterator<TaskWrapper> wrapperItr = taskStore.getTasks().iterator();

      while (wrapperItr.hasNext())
      {
         TaskWrapper taskWrapper = wrapperItr.next();

         Task task = taskWrapper.getTask();
         task.setResourceNames((String)taskWrapper.getField(CustomField.RESOURCE_NAMES));

         childTasks.clear();

         TaskRecord tr = xlTasks.get(taskWrapper);

         // The break makes this loop run at most once; it acts as a null guard for records that
         // have no mapping.
         while (null != tr)
         {
            Iterator<?> childItr = tr.getChildren().iterator();

            while (childItr.hasNext())
            {
               TaskRecord child = (TaskRecord)childItr.next();

               Task childTask = tasks.get(child);

               if (mode != 0)
               {
                  break;
               }

               if (childTask != null)
               {
                  TaskWrapper childWrapper = getTaskWrapper(childTask);

                  if (null != childWrapper)
                  {
                     // Each child wrapper gets the current wrapper as its parent, mirroring the
                     // record tree.
                     childWrapper.addParent(taskWrapper);
                  }

                  childTasks.add(childTask);
               }
            }

            break;
         }

         taskWrapper.setChildTasks(childTasks);
         taskWrapper.resolveHierarchy(this);

         if (mode != 0)
         {
            break;
         }
      }

      this.sourceType = ProjectSourceType.SXLS;
   }

   /**
    * Copies one record into a fresh MPXJ task, using the record id as both id and unique id. The
    * WBS falls back to the outline number when the record has none. Duration and work both take
    * the record's duration value in days.
    */
   private void copyTaskFields(TaskRecord tr, Task task)
   {
      int mode = TaskWrapper.mode;
      task.setName(tr.getName());
      task.setID(tr.getId());
      task.setUniqueID(tr.getId());
      task.setStart(tr.getStart());
      task.setFinish(tr.getFinish());

      Number percentComplete = tr.getPercentComplete();
      // The percentage is capped at 100, so 130 becomes 100; values below 0 pass through
      // unchanged. A null percentage makes intValue throw.
      int pc = Math.min(percentComplete.intValue(), 100);
      task.setPercentageComplete(pc);
      task.setPercentageWorkComplete(pc);
      task.setSummary(tr.isSummary());
      task.setOutlineNumber(tr.getOutlineNumber());

      String wbs = tr.getWbs();

      if (wbs == null || wbs.length() == 0)
      {
         task.setWBS(tr.getOutlineNumber());

         if (mode != 0)
         {
            task.setWBS(wbs);
         }
      }
      else
      {
         task.setWBS(wbs);
      }

      task.setOutlineLevel(tr.getOutlineLevel());

      // A started task gets the record's start as its actual start; a finished task, at exactly
      // 100, also gets the record's finish as its actual finish.
      if (pc > 0)
      {
         task.setActualStart(tr.getStart());

         if (pc == 100)
         {
            task.setActualFinish(tr.getFinish());
         }
      }

      // The record's duration value is read as days, so a value of 3 gives 3 days of duration and
      // 3 days of work.
      Duration est = Duration.getInstance(tr.getDuration().getValue(), TimeUnit.DAYS);
      task.setDuration(est);
      task.setWork(est);
      task.setMilestone(tr.isMilestone());
      task.setNotes(tr.getNotes());
      task.setPriority(Priority.getInstance(Priority.MEDIUM));
      task.setType(TaskType.FIXED_UNITS);
      task.setCritical(tr.isCritical());

      // Custom text slots 0 to 29 are copied into the TaskField that CustomField maps from
      // CUSTOM_TEXT plus the slot index; null slots are left unset.
      for (int i = 0; i < 30; i++)
      {
         String result = tr.getCustomField(i);

         if (result != null)
         {
            task.set(TaskField.getInstance(CustomField.getById(CustomField.CUSTOM_TEXT + i).getTaskField()), result);
         }

         if (mode != 0)
         {
            break;
         }
      }
   }

   /**
    * Method to apply any stored filters.
    */
   private void applyFilters()
   {
      // Runs only for SPP projects. If the labels[9] property, lowercased, equals labels[8], it
      // collects the indexes of the custom fields whose kind maps to case 1. It then applies the
      // filter named by labels[10], building one from a matching FilterType when the project has
      // no filter of that name.
      int mode = TaskWrapper.mode;
      ProjectHeader header = project.getProjectHeader();
      if (header != null)
      {
         Map docSummary = header.getCustomProperties();

         HashMap<Object, Object> summary = extractSummaryProperties(docSummary);

         // The summary is read straight from the header rather than from documentSummary, so this
         // works before or without the stored copy.
         String ganttItemMode = (String) summary.get(labels[9]);

         // Only the property value is lowercased, so labels[8] matches only if it is itself
         // lowercase.
         if (ganttItemMode != null && ganttItemMode.toLowerCase().equals(labels[8]))
         {
            stateChanged = true;

            Iterator<?> itr = CustomField.getAll().iterator();

            while (itr.hasNext())
            {
               CustomField cf = (CustomField)itr.next();

               if (mode != 0)
               {
                  break;
               }

               // SwitchMaps.kindIndex turns the kind's ordinal into a case number; kinds that map
               // to any other number are ignored.
               switch (SwitchMaps.kindIndex[cf.getKind().ordinal()])
               {
                  case 1:
                     ganttUniqueIds.add(Integer.valueOf(cf.getIndex()));
                     break;

                  default:
                     break;
               }
            }
         }

         String filterName = (String) summary.get(labels[10]);

         Filter filter = project.getFilterByName(filterName);

         if (filter == null)
         {
            FilterType filterType;

            FilterType[] types = FilterType.values();
            int count = types.length;
            int index = 0;

            // A linear scan over FilterType.values() for a type whose name equals filterName. With
            // mode 0 it stops at the first match.
            while (true)
            {
               if (index < count)
               {
                  filterType = types[index];

                  if (mode != 0)
                  {
                     break;
                  }
               }
               else
               {
                  break;
               }

               if (filterType.getName().equals(filterName))
               {
                  filterName = createNamedFilter(filterName, filterType.getListFilterCriteria());

                  if (mode == 0)
                  {
                     break;
                  }
               }

               index++;
            }

            // The lookup is repeated so that a filter just built by createNamedFilter is the one
            // applied.
            filter = project.getFilterByName(filterName);
         }

         project.applyFilter(filter);
      }
   }

   /**
    * Handles WBS renumbering. Each task is numbered from the WBS
    * of the task before it.
    *
    * @param list collection of Task instances.
    */
   private void renumberTasks(LinkedList<TaskWrapper> list)
   {
      // Gives each task a WBS derived from the previous task's. At the same level the last part is
      // incremented, so "1.2" becomes "1.3" and "4" becomes "5". At a shallower level the WBS is
      // cut by truncateWbs and then incremented. At a deeper level labels[5] is appended. A
      // NumberFormatException is printed, the task keeps its WBS, and it still becomes the
      // previous task.
      int mode = TaskWrapper.mode;
      wbsNumbered = false;

      TaskWrapper previous = null;

      for (TaskWrapper next: list)
      {
         if (null == previous)
         {
            // With mode 0, leading tasks at outline level 0 are skipped without becoming the
            // previous task, so the first task at a deeper level is the one that starts with an
            // empty WBS.
            if (((Integer)next.getField(CustomField.OUTLINE_LEVEL)).intValue() == 0 && mode == 0)
            {
               continue;
            }

            next.setWbs("");
         }
         else
         {
            Integer previousLevel = (Integer)previous.getField(CustomField.OUTLINE_LEVEL);

            Integer currentLevel = (Integer)next.getField(CustomField.OUTLINE_LEVEL);

            // Numbering continues from the previous WBS.
            String numbering = previous.getWbs();

            try
            {
               if (previousLevel.equals(currentLevel))
               {
                  int pos = numbering.lastIndexOf(".");

                  if (pos > -1)
                  {
                     int value = Integer.parseInt(numbering.substring(pos + 1));

                     value++;

                     String wbs = numbering.substring(0, pos + 1);

                     next.setWbs(wbs + String.valueOf(value));

                     if (mode != 0)
                     {
                        next.setWbs(String.valueOf(Integer.parseInt(numbering) + 1));
                     }
                  }
                  else
                  {
                     next.setWbs(String.valueOf(Integer.parseInt(numbering) + 1));
                  }
               }
               else if (previousLevel.intValue() > currentLevel.intValue())
               {
                  // For example, a previous task "1.2.3" at level 3 followed by a task at level 2
                  // truncates to "1.2", and incrementing the last part gives "1.3".
                  String wbs = truncateWbs(numbering, currentLevel);

                  int pos = wbs.lastIndexOf(".");

                  if (pos > -1)
                  {
                     int value = Integer.parseInt(wbs.substring(pos + 1));
                     value++;

                     StringBuffer buf = new StringBuffer(wbs);
                     buf.replace(pos + 1, buf.length(), String.valueOf(value));

                     wbs = buf.toString();

                     next.setWbs(wbs);

                     if (mode != 0)
                     {
                        next.setWbs(String.valueOf(Integer.parseInt(wbs) + 1));
                     }
                  }
                  else
                  {
                     next.setWbs(String.valueOf(Integer.parseInt(wbs) + 1));
                  }
               }
               else
               {
                  next.setWbs(numbering + labels[5]);
               }
            }
            catch (NumberFormatException ex)
            {
               ex.printStackTrace();
            }
         }

         previous = next;

         if (mode != 0)
         {
            break;
         }
      }
   }

   /**
    * Returns the part of wbs before its level-th dot. Counting stops at the character after that
    * dot, and the dot itself is dropped. For "1.2.3" with level 2 the second dot sits at index 3,
    * the check fires at index 4, and the result is "1.2". If there are fewer dots than the level,
    * as with "1.2" at level 3, it returns "".
    */
   private String truncateWbs(String wbs, Integer level)
   {
      int mode = TaskWrapper.mode;
      int count = 0;
      int index = 0;

      while (index < wbs.length())
      {
         if (count == level.intValue())
         {
            return wbs.substring(0, index - 1);
         }

         if (wbs.charAt(index) == '.')
         {
            count++;
         }

         index++;

         if (mode != 0)
         {
            break;
         }
      }

      return "";
   }

   /**
    * Assigns resources to tasks and tasks to resources for fast linking.
    */
   private void linkAssignments()
   {
      // Clears and rebuilds the assignment list, linking each assignment to its task and resource
      // wrappers in both directions. Assignments lacking either wrapper are dropped. It is called
      // again after every merge, so the list also covers the merged assignments.
      int mode = TaskWrapper.mode;

      assignments.clear();

      for (ResourceAssignment assignment: this.project.getAssignments())
      {
         TaskWrapper taskWrapper = taskStore.getByTask(assignment.getTask());

         ResourceWrapper resourceWrapper = resourceStore.find(assignment.getResource());

         if (null != taskWrapper && null != resourceWrapper)
         {
            AssignmentWrapper aw = new AssignmentWrapper(assignment, this);

            taskWrapper.addAssignment(aw);
            aw.setTask(taskWrapper);
            resourceWrapper.addAssignment(aw);
            aw.setResource(resourceWrapper);

            assignments.add(aw);
         }

         if (mode != 0)
         {
            break;
         }
      }
   }

   /**
    * Adds the MPXJ successor links for the predecessors of every task.
    */
   private void linkPredecessors()
   {
      // For each task, the predecessors are first bound to wrappers, and then an MPXJ link is
      // added for each reference whose predecessor passes its accepts check for this task's unique
      // id. With a nonzero mode it returns after the first task.
      int mode = TaskWrapper.mode;

      for (TaskWrapper task: taskStore.getTasks())
      {
         task.bindPredecessors(this);
         PredecessorRefs preds = (PredecessorRefs)task.getField(CustomField.PREDECESSORS);

         if (null != preds)
         {
            Iterator<?> itr = preds.getRefs().iterator();

            while (itr.hasNext())
            {
               PredecessorRef ref = (PredecessorRef)itr.next();

               // A reference that fails is skipped on its own; the remaining references and tasks
               // are still linked.
               try
               {
                  TaskWrapper pred = ref.getTask();

                  if (null != pred && pred.accepts(task.getUniqueId()))
                  {
                     // MPXJ adds the successor side with each predecessor, once.
                     task.getTask().addPredecessor(pred.getTask(), ref.getType(), ref.getLag());
                  }
               }
               catch (Exception ex)
               {
                  // Links which cannot be made are skipped.
               }
            }
         }

         if (mode != 0)
         {
            return;
         }
      }
   }

   /**
    * Reference to resources exposed by this Project.
    *
    * @return LinkedList of Resource items.
    */
   public LinkedList<ResourceWrapper> getResources()
   {
      return this.resourceStore.getResources();
   }

   /**
    * Reference to tasks exposed by this Project.
    *
    * @return LinkedList of Task items.
    */
   public LinkedList<TaskWrapper> getTasks()
   {
      return taskStore.getTasks();
   }

   /**
    * Reference to assignments managed by this Project.
    *
    * @return LinkedList of ResourceAssignment items.
    */
   public LinkedList<AssignmentWrapper> getAssignments()
   {
      // Null until a load has created the list.
      return this.assignments;
   }

   /**
    * Method to retrieve all names of resource groups.
    *
    * @return Set of String
    */
   public Set<String> getResourceNames()
   {
      return this.resourceStore.getGroupNames();
   }

   /**
    * Method to retrieve the resources of a group with a given name.
    *
    * @param groupName name of the group
    * @return Linked list of the resources of the group.
    */
   public LinkedList<ResourceWrapper> getResourcesByName(String groupName)
   {
      return this.resourceStore.getGroup(groupName);
   }

   /**
    * Reference to calendars exposed by this Project.
    *
    * @return List of Calendar items.
    */
   public LinkedList<CalendarWrapper> getCalendars()
   {
      return this.calendars;
   }

   /**
    * Method to retrieve base calendar with a given name.
    *
    * @param name The name of the calendar, null for the default name.
    * @return Calendar with given name if available, null in no match case.
    */
   public CalendarWrapper getCalendarByName(String name)
   {
      // A null name means the default calendar name, labels[1]. The first calendar with an equal
      // name wins. With a nonzero mode only the first calendar is examined.
      int mode = TaskWrapper.mode;

      if (null == name)
      {
         name = labels[1];
      }

      for (CalendarWrapper calendar: calendars)
      {
         if (name.equals(calendar.getName()))
         {
            return calendar;
         }

         if (mode != 0)
         {
            break;
         }
      }

      return null;
   }

   /**
    * Method to retrieve the formatting settings of this project.
    *
    * @return NumberFormat object capable of formatting currency.
    */
   public NumberFormat getNumberFormat()
   {
      // Set only by importFile or writeNumberFormat, so it is null after an MPXJ load unless one
      // of them assigned it.
      return numberFormat;
   }

   /**
    * Getter method for internal Locale in use by this Project.
    *
    * @return java.util.Locale
    */
   public Locale getLocale()
   {
      return locale;
   }

   /**
    * Getter method for task with a given id.
    *
    * @param id task identifier.
    * @return Task instance if available, otherwise null.
    */
   public TaskWrapper getTaskById(Integer id)
   {
      // Callers pass unique ids. importFile makes ids and unique ids equal, so its record ids work
      // here as well.
      return taskStore.getById(id);
   }

   /**
    * Getter method for TaskWrapper instance decorating a given task.
    *
    * @param task to look up
    * @return TaskWrapper instance, otherwise null.
    */
   TaskWrapper getTaskWrapper(Task task)
   {
      return taskStore.getByTask(task);
   }

   /**
    * Getter method for Settings associated with this project.
    *
    * @return ProjectSettings instance.
    */
   public ProjectSettings getSettings()
   {
      return settings;
   }

   /**
    * Getter method for the finish date of this project.
    *
    * @return finish date of this project.
    */
   public Date getFinishDate2()
   {
      // The value set by the load, possibly widened later by addSubproject.
      return finishDate;
   }

   /**
    * Getter method for the start date of this project.
    *
    * @return start date of this project.
    */
   public Date getStartDate2()
   {
      return startDate;
   }

   /**
    * Builds the View instances described by this project.
    * To access the views, use the getViews() method which returns the list of built objects.
    */
   private void loadViews()
   {
      // Builds views only for source types that report view information. Only Gantt chart views
      // that have a table and appear in the name index are wrapped. The saved view state's unique
      // id list goes only to the view whose name equals the saved view name; the others get null.
      int mode = TaskWrapper.mode;

      if (!sourceType.containsViewInformation())
      {
         return;
      }

      List<View> views = this.project.getViews();

      // The index is used only to check membership by view name.
      HashMap<?, ?> indexes = ViewWrapper.indexByName(views);
      ViewState viewState = this.project.getViewState();

      for (View viewDetails: views)
      {
         if (indexes.containsKey(viewDetails.getName()))
         {
            if (viewDetails instanceof GanttChartView)
            {
               GanttChartView ganttView = (GanttChartView)viewDetails;

               if (null != ganttView.getTable())
               {
                  List<Integer> taskIds = null;

                  if (null != viewState)
                  {
                     String name = viewState.getViewName();

                     if (null != name && name.equals(ganttView.getName()))
                     {
                        taskIds = viewState.getUniqueIdList();
                     }
                  }

                  ViewWrapper viewWrapper = new ViewWrapper(ganttView, taskIds, this);
                  this.views.add(viewWrapper);
               }
            }
         }

         if (mode != 0)
         {
            break;
         }
      }
   }

   /**
    * Getter method for views contained in this project.
    *
    * @return LinkedList of ProjectView items.
    */
   public LinkedList<ViewWrapper> getViews()
   {
      return views;
   }

   /**
    * Setter method for the shared name.
    *
    * @param name new value.
    */
   public static void setSharedName(String name)
   {
      // The field is static, so the new name is seen by every importer.
      sharedName = name;
   }

   /**
    * Getter method for the shared name.
    *
    * @return String value
    */
   public static String getSharedName()
   {
      return sharedName;
   }

   /**
    * Project name specified in file header.
    *
    * @return String with specified name if available, otherwise file name.
    */
   public String getProjectName()
   {
      // Uses the header name, falling back to the project title when the name is null or empty;
      // the title itself may be null. Without a header, as after importFile, it returns the file
      // name after the last separator from the labels[3] property, so "/data/plan.x" would give
      // "plan.x".
      if (null != header)
      {
         String name = header.getName();

         if (null == name || name.length() == 0)
         {
            name = header.getProjectTitle();
         }

         return name;
      }

      int nameStart = fileName.lastIndexOf(System.getProperty(labels[3])) + 1;
      return fileName.substring(nameStart);
   }

   /**
    * Document property stored under a fixed key.
    *
    * @return String value, empty if not available.
    */
   public String getStartProperty()
   {
      try
      {
         // Reads the labels[4] property; a missing key gives "" through getProperty.
         return getPropertyString(labels[4]);
      }
      catch (ClassCastException ex)
      {
         return "";
      }
   }

   /**
    * Document property stored under a fixed key, for sources that can send task updates.
    *
    * @return String value, empty if not available.
    */
   public String getFinishProperty()
   {
      try
      {
         // Sources that cannot send task updates always get "".
         if (!sourceType.canSendTaskUpdate())
         {
            return "";
         }

         return getPropertyString(labels[2]);
      }
      catch (ClassCastException ex)
      {
         return "";
      }
   }

   /**
    * True when the source cannot send task updates, or when the labels[7] property equals
    * labels[6] ignoring case. A ClassCastException also counts as true.
    */
   public boolean hasNoUpdate()
   {
      try
      {
         if (!sourceType.canSendTaskUpdate())
         {
            return true;
         }

         String property = getPropertyString(labels[7]);
         return property == null || property.equalsIgnoreCase(labels[6]);
      }
      catch (ClassCastException ex)
      {
         return true;
      }
   }

   /**
    * Property getter method. If not found, returns empty string.
    *
    * @param key property identifier
    * @return Object instance matching given key.
    */
   public Object getProperty(String key)
   {
      // Returns "" when no summary was stored, which is the case after importFile, in a
      // sub-project importer or before any load, and also when the key is absent.
      if (null != documentSummary)
      {
         if (documentSummary.containsKey(key))
         {
            return documentSummary.get(key);
         }
      }

      return "";
   }

   /**
    * PropertyString getter method. If not found, returns empty string.
    *
    * @param key property identifier
    * @return String instance matching given key.
    */
   public String getPropertyString(String key)
   {
      Object result = getProperty(key);
      return result.toString();
   }

   /**
    * Maps the custom property names of a document summary to their values.
    *
    * @param summary raw summary information
    * @return map instance
    */
   private HashMap<Object, Object> extractSummaryProperties(Map summary)
   {
      // Copies the raw custom properties into a new HashMap; a null summary gives an empty map, so
      // callers can call get without a null check.
      HashMap<Object, Object> result = new HashMap<Object, Object>();

      if (null != summary)
      {
         result.putAll(summary);
      }

      return result;
   }

   /**
    * Binds every task to this project.
    */
   private void applyToAllTasks()
   {
      // Goes through the static TaskIndex.getTasks accessor and binds every stored task wrapper to
      // this importer.
      applyToTasks(TaskIndex.getTasks(taskStore));
   }

   /**
    * Binds each of the given tasks to this project.
    *
    * @param tasks tasks to bind
    */
   private void applyToTasks(LinkedList<TaskWrapper> tasks)
   {
      int mode = TaskWrapper.mode;

      for (TaskWrapper taskWrapper: tasks)
      {
         taskWrapper.bind(this);

         if (mode != 0)
         {
            break;
         }
      }
   }

   /**
    * Getter method for the name of the file this project is loaded from.
    *
    * @return String value
    */
   public String getFileName()
   {
      return fileName;
   }

   /**
    * Getter method for starting day of week in this project.
    *
    * @return int in range 0-6
    */
   public int getWeekStartDay()
   {
      return weekStartDay;
   }

   /**
    * Sets up the DateFormat helper instance to be called for parsing and formatting dates.
    */
   private void initDateFormat()
   {
      // Falls back to DD_MM_YY when the header names no date format. Months come first only for
      // MDY date order. The separator is the header's separator character turned into a string.
      ProjectDateFormat dateFormat = header.getDateFormat();
      this.dateFormat = DateFormatter.getInstance((dateFormat == null) ? DateFormatter.DD_MM_YY.getValue() : dateFormat.getValue());
      this.dateFormat.setMonthsFirst(header.getDateOrder().getValue() == DateOrder.MDY.getValue());
      this.dateFormat.setDateSeparator(String.valueOf(header.getDateSeparator()));
   }

   /**
    * Getter method for DateFormat helper instance used to format dates.
    *
    * @return formatter helper instance.
    */
   public DateFormatter getDateFormatter()
   {
      return dateFormat;
   }

   /**
    * Length of a working day.
    *
    * @return double describing length of day in minutes.
    */
   double getMinutesPerDay()
   {
      if (null != header)
      {
         return header.getMinutesPerDay().doubleValue();
      }

      // The default without a header is 480 minutes, an 8-hour day.
      return 480f;
   }

   /**
    * Length of a working week.
    *
    * @return double describing length of week in minutes.
    */
   double getMinutesPerWeek()
   {
      if (null != header)
      {
         return header.getMinutesPerWeek().doubleValue();
      }

      // The default without a header is 2400 minutes, five 480-minute days.
      return 2400f;
   }

   /**
    * Method to retrieve the indexes of the custom fields selected
    * while applying stored filters.
    *
    * @return arraylist of Integer instances.
    */
   public ArrayList<Integer> getGanttUniqueIds()
   {
      // Filled by applyFilters and cleared by open.
      return ganttUniqueIds;
   }

   /**
    * Indicates whether the stored filter properties selected custom fields.
    *
    * @return boolean value.
    */
   public boolean isStateChanged()
   {
      return stateChanged;
   }

   /**
    * Method used to determine if this is an SPP project.
    *
    * @return boolean value.
    */
   public boolean isSppProject()
   {
      return sourceType == ProjectSourceType.SPP;
   }

   /**
    * Merges a sub-project into this project. Without a target task, only the
    * resources and assignments of the sub-project are merged. Otherwise the
    * tasks of the sub-project are linked below the target task, with their
    * unique ids shifted by the offset of the target task; resources follow
    * the same procedure.
    */
   public ProjectImporter addSubproject(TaskWrapper targetTask, String subprojectFileName) throws ProjectException
   {
      // Has two modes. With no target, the file is opened as a main project and only its
      // referenced resources and its assignments are merged; subprojectMerged is then set. With a
      // target, the sub-project's tasks are wrapped with shifted unique ids, hung below the target
      // and spliced into taskStore after it, and referenced resources follow with the same offset.
      // The new importer is returned in both cases.
      int mode = TaskWrapper.mode;

      if (targetTask == null)
      {
         ProjectImporter subproject = new ProjectImporter().openFile(subprojectFileName, "", false);

         for (ResourceWrapper rw: subproject.resourceStore.getResources())
         {
            if (mode != 0)
            {
               return this;
            }

            // Copies only resources not already indexed here and referenced at least once.
            if (!resourceStore.getResources().contains(rw) && rw.getRefCount().intValue() != 0)
            {
               resourceStore.add(rw);
            }

            if (mode != 0)
            {
               break;
            }
         }

         // After the MPXJ assignments are added, linkAssignments rebuilds every wrapper link.
         project.addAssignments(subproject.project.getAssignments());
         linkAssignments();
         // Once set, isSubprojectLinked returns false, and later targeted merges no longer copy
         // the resource sub-project.
         subprojectMerged = true;
         return subproject;
      }

      Task task = targetTask.getTask();

      if (null == targetTask.getSubprojectSource())
      {
         // A target without a sub-project source is rejected with labels[0].
         throw new ProjectException(new Exception(), labels[0]);
      }

      Integer spUniqueId = task.getSubprojectTaskUniqueID();

      // A target that itself belongs to a sub-project (nonzero sub-project unique id) is not
      // expanded, and null is returned.
      if (null != spUniqueId && spUniqueId.intValue() != 0)
      {
         return null;
      }

      // The offset is passed as the base directory only so that it is nonempty. loadFile therefore
      // treats the file as a sub-project: it wraps no tasks, stores no summary and may relocate a
      // missing file into the main directory.
      ProjectImporter subproject = new ProjectImporter().openFile(subprojectFileName, String.valueOf(task.getSubprojectTasksUniqueIDOffset()), sppLoaded);

      // The resource sub-project is copied only if no untargeted merge has happened yet.
      if (!subprojectMerged)
      {
         SubProject sp = subproject.project.getResourceSubProject();

         if (sp != null)
         {
            project.setResourceSubProject(sp);
         }
      }

      int uniqueIdOffset = task.getSubprojectTasksUniqueIDOffset();

      LinkedList<Task> children = null;

      if (subproject.sourceType != ProjectSourceType.NONE)
      {
         children = new LinkedList<Task>();

         Iterator<?> itr = subproject.project.getTasks().iterator();

         while (itr.hasNext())
         {
            Task childTask = (Task)itr.next();

            Integer childUniqueId = childTask.getSubprojectTaskUniqueID();

            if (mode != 0)
            {
               break;
            }

            // Only tasks with a positive offset, a nonzero ID and no sub-project unique id of
            // their own are wrapped, so a task with ID 0 is left out.
            if (uniqueIdOffset > 0 && childTask.getID().intValue() != 0 && (null == childUniqueId || childUniqueId.intValue() == 0))
            {
               TaskWrapper taskWrapper = new TaskWrapper(childTask, uniqueIdOffset, this);

               // The outline number is read before the level and unique id of the wrapper are
               // changed.
               String outlineNumber = (String)taskWrapper.getField(CustomField.OUTLINE_NUMBER);

               taskWrapper.setLevel((Integer)targetTask.getField(CustomField.OUTLINE_LEVEL));

               // The unique id becomes the offset plus the wrapper's current unique id, so an
               // offset of 1000 and id 5 give 1005.
               taskWrapper.setUniqueId(Integer.valueOf(uniqueIdOffset + taskWrapper.getUniqueId().intValue()));

               // The wrapper goes into the sub-project importer's index; addAfter moves the whole
               // set into this project's index later.
               if (TaskIndex.isVisible(subproject.taskStore, childTask.getUniqueID()))
               {
                  subproject.taskStore.add(taskWrapper);
               }

               linkChildren(childTask, taskWrapper);

               int dot = outlineNumber.indexOf(".");

               // A task becomes a direct child of the target when its outline number has no dot,
               // or when it has no sub-project of its own.
               if (dot == -1 || null == taskWrapper.getSubproject())
               {
                  children.add(taskWrapper.getTask());
                  taskWrapper.addParent(targetTask);
               }

               // The WBS is prefixed with the target's, so target "3" and child "1.2" give
               // "3.1.2".
               String wbs = targetTask.getWbs();
               wbs += "." + taskWrapper.getWbs();
               taskWrapper.setWbs(wbs);
            }
         }
      }

      // The target's children are replaced only when at least one task was collected.
      if (null != children && children.size() > 0)
      {
         targetTask.setChildTasks(children);
         targetTask.resolveHierarchy(this);
      }

      for (TaskWrapper taskWrapper: subproject.taskStore.getTasks())
      {
         taskWrapper.resolveHierarchy(this);

         if (mode != 0)
         {
            break;
         }
      }

      // A task whose MPXJ parent exists gets the sub-project wrapper of that parent as its parent;
      // tasks without a parent are hung below the target.
      for (TaskWrapper child: subproject.taskStore.getTasks())
      {
         Task parent = child.getTask().getParentTask();

         if (mode != 0)
         {
            break;
         }

         if (null != parent)
         {
            child.addParent(subproject.taskStore.getByTask(parent));
         }
         else
         {
            child.addParent(targetTask);
         }
      }

      // Splicing after the target keeps the merged tasks in outline order right below it.
      taskStore.addAfter(targetTask, subproject.taskStore.getTasks());

      // Only resources referenced at least once are merged, and their unique ids are shifted by
      // the same offset as the tasks, for example 1000 plus 7 gives 1007.
      for (ResourceWrapper rw: subproject.resourceStore.getResources())
      {
         int count = rw.getRefCount();

         if (mode != 0)
         {
            break;
         }

         if (count > 0)
         {
            if (uniqueIdOffset > 0)
            {
               rw.setUniqueId(Integer.valueOf(uniqueIdOffset + rw.getUniqueId().intValue()));
            }

            resourceStore.add(rw);
         }
      }

      // The project span widens to include the sub-project's dates.
      if (subproject.startDate.before(startDate))
      {
         startDate = subproject.startDate;
      }

      if (subproject.finishDate.after(finishDate))
      {
         finishDate = subproject.finishDate;
      }

      // Assignments are added and relinked first, then predecessors, so links between merged tasks
      // and main tasks can be created.
      project.addAssignments(subproject.project.getAssignments());
      linkAssignments();
      linkPredecessors();
      return subproject;
   }

   /**
    * Passes the child tasks of an MPXJ task to its wrapper.
    *
    * @param inputTask task to process
    * @param wrapper wrapper of the task.
    */
   private void linkChildren(Task inputTask, TaskWrapper wrapper)
   {
      // Copies the MPXJ child list into a new list for the wrapper. A task without children leaves
      // the wrapper's children unchanged. With a nonzero mode it returns after the first child
      // without setting anything.
      int mode = TaskWrapper.mode;

      List<?> children = inputTask.getChildTasks();

      List<Task> subTasks = new LinkedList<Task>();

      if (null != children && children.size() > 0)
      {
         Iterator<?> itr = children.iterator();

         while (itr.hasNext())
         {
            Task childTask = (Task)itr.next();
            subTasks.add(childTask);

            if (mode != 0)
            {
               return;
            }
         }

         if (subTasks.size() > 0)
         {
            wrapper.setChildTasks(subTasks);
         }
      }
   }

   /**
    * Answers through FilterRegistry.hasFilter using the given id.
    */
   public boolean hasCalendarItem(String id)
   {
      return filterRegistry.hasFilter(id);
   }

   /**
    * Strings of two or more characters come back unchanged as a char array. A one-character string
    * has its character XORed with 0x35 first. xorToString then applies the position key.
    */
   private static char[] xorChars(String text)
   {
      char[] chars = text.toCharArray();
      int length;

      do
      {
         length = chars.length;

         if (length >= 2)
         {
            return chars;
         }
      }
      while (length == 0);

      chars[0] ^= 0x35;
      return chars;
   }

   private void onLoadComplete()
   {
   }

   /**
    * Builds a filter from one item under a generated numeric name and returns that name.
    */
   public String createSingleFilter(FilterItem item)
   {
      LinkedList<FilterItem> list = new LinkedList<FilterItem>();
      list.add(item);
      return createFilterFor(list);
   }

   /**
    * XORs each character with a key chosen by its index modulo 5, so index 7 gives 7 % 5 = 2 and
    * key 123. The result is interned, so equal constants share one String.
    */
   private static String xorToString(char[] chars)
   {
      int length = chars.length;
      int index = 0;

      do
      {
         int key;

         switch (index % 5)
         {
            case 0:
               key = 27;
               break;

            case 1:
               key = 86;
               break;

            case 2:
               key = 123;
               break;

            case 3:
               key = 22;
               break;

            default:
               key = 53;
               break;
         }

         chars[index] = (char) (chars[index] ^ key);
         index++;
      }
      while (index < length);

      return new String(chars).intern();
   }

   /**
    * Getter method used for retrieving unique key for FilterItems.
    *
    * @return int in sequence
    */
   private int nextFilterId()
   {
      // Takes the static counter with post-increment and skips any id whose decimal text already
      // names a filter. For example, with the counter at 61440 (0xf000) and a filter "61440"
      // already present, it returns 61441 and leaves the counter at 61442.
      Integer result = idCounter++;

      String id = result.toString();

      while (project.getFilterByName(id) != null)
      {
         result = idCounter++;
         id = result.toString();
      }

      return result;
   }

   public String createFilterFor(LinkedList<FilterItem> items)
   {
      Integer uniqueId = nextFilterId();
      // The filter's name is the decimal text of its generated id.
      String name = uniqueId.toString();
      return buildFilter(uniqueId, name, items);
   }

   public String createNamedFilter(String name, LinkedList<FilterItem> items)
   {
      Integer uniqueId = nextFilterId();
      return buildFilter(uniqueId, name, items);
   }

   /**
    * Turns the items into MPXJ criteria and registers the filter under the given id and name. Each
    * item compares a task field with either a constant, unwrapped from ConstantValue, or another
    * task field chosen when no value is set. The chosen value is written back into item.value, so
    * the caller's items change. Summary rows related to matches are shown.
    */
   private String buildFilter(Integer uniqueId, String name, LinkedList<FilterItem> items)
   {
      int mode = TaskWrapper.mode;
      Filter filter = new Filter();
      filter.setID(uniqueId);
      filter.setName(name);

      // The shared filterItems list is cleared and refilled, so it always holds the items of the
      // filter built last.
      filterItems.clear();
      filterItems.addAll(items);

      GenericCriteria criteria = null;

      for (FilterItem item: filterItems)
      {
         GenericCriteria member = project.newFilterCriteria();
         TaskField field = TaskField.getInstance(CustomField.getById(item.fieldId).getTaskField());
         member.setLeftValue(field);

         if (mode != 0)
         {
            return name;
         }

         if (item.value != null || item.value2 != null || item.valueFieldId == CustomField.NONE)
         {
            if (item.value instanceof ConstantValue)
            {
               item.value = ((ConstantValue)item.value).getValue();
            }
         }
         else
         {
            item.value = TaskField.getInstance(CustomField.getById(item.valueFieldId).getTaskField());
         }

         member.setRightValue(0, item.value);
         member.setRightValue(1, item.value2);
         member.setOperator(item.operator.getType());

         // Rows are joined left to right under an AND or OR criteria.
         TestOperator join = item.logicalAnd ? TestOperator.AND : TestOperator.OR;

         // When the join differs from the current top operator, the criteria built so far are
         // wrapped in a new root. Rows A, B (AND) and C (OR) give AND(A, B) and then OR(AND(A, B),
         // C), with no precedence between the operators.
         if (null != criteria && criteria.getOperator() != join)
         {
            GenericCriteria root = project.newFilterCriteria();
            root.setOperator(join);
            root.addCriteria(criteria);
            criteria = root;
         }

         if (null == criteria)
         {
            criteria = member;
         }
         else
         {
            criteria.addCriteria(member);
         }

         if (mode != 0)
         {
            break;
         }
      }

      filter.setCriteria(criteria);
      filter.setShowRelatedSummaryRows(true);

      // Once the filter is added, nextFilterId sees its name and never hands out the same id text
      // again.
      project.addFilter(filter);

      return name;
   }

   /**
    * Delegates to FilterRegistry.passesFilter for the given task wrapper and id.
    */
   public boolean hasItemFor(TaskWrapper wrapper, String id)
   {
      return filterRegistry.passesFilter(wrapper, id);
   }

   /**
    * Returns null when the project has no resource sub-project.
    */
   public String getSubprojectFileName()
   {
      SubProject sp = project.getResourceSubProject();

      if (sp != null)
      {
         return sp.getFileName();
      }

      return null;
   }

   /**
    * Returns false after an untargeted merge, even if a resource sub-project is still set.
    */
   public boolean isSubprojectLinked()
   {
      if (subprojectMerged)
      {
         return false;
      }

      return project.getResourceSubProject() != null;
   }

   /**
    * These static accessors give other classes read or write access to private state; each writer
    * stores the value and returns it.
    */
   static ProjectSourceType readSourceType(ProjectImporter importer)
   {
      return importer.sourceType;
   }

   static ResourceIndex readResourceStore(ProjectImporter importer)
   {
      return importer.resourceStore;
   }

   static TaskIndex readTaskStore(ProjectImporter importer)
   {
      return importer.taskStore;
   }

   static Locale writeLocale(ProjectImporter importer, Locale value)
   {
      importer.locale = value;
      return value;
   }

   static NumberFormat writeNumberFormat(ProjectImporter importer, NumberFormat value)
   {
      importer.numberFormat = value;
      return value;
   }

   static Locale readLocale(ProjectImporter importer)
   {
      return importer.locale;
   }

   static NumberFormat readNumberFormat(ProjectImporter importer)
   {
      return importer.numberFormat;
   }

   static FilterRegistry readFilterRegistry(ProjectImporter importer)
   {
      return importer.filterRegistry;
   }

   static boolean isMerged(ProjectImporter importer)
   {
      return importer.subprojectMerged;
   }

}
