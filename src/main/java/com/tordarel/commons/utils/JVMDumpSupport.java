package com.tordarel.commons.utils;

import com.tordarel.commons.io.GenericPrintWriter;
import com.tordarel.secure.ConditionalLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JVMDumpSupport {
    private static ConditionalLogger log = ConditionalLogger.getLog(JVMDumpSupport.class);
    private static final String SUN_MBEAN_INTERFACE_NAME = "com.sun.management.HotSpotDiagnosticMXBean";
    private static final String MBEAN_NAME = "com.sun.management:type=HotSpotDiagnostic";
    private static final String IBM_DUMP_CLASS_NAME = "com.ibm.jvm.Dump";
    
    /**
     * Creates dump of the current state of threads in the Java virtual machine and
     * writes it into the given writer.
     * @param writer
     */
    public void writeThreadDump(final PrintWriter writer) {
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            ThreadInfo[] ti = bean.dumpAllThreads(
            	bean.isObjectMonitorUsageSupported(),
                bean.isSynchronizerUsageSupported());

            long[] deadLocked = bean.findDeadlockedThreads();
            if (deadLocked != null && deadLocked.length > 0) {
                writer.println("Deadlock detected! ID's of threads in deadlock: " + Arrays.toString (deadLocked));
            }
            for (ThreadInfo info : ti) {
                printThread(writer, info);
            }
    }
    
    /**
     * Creates dump of the current state of threads in the Java virtual machine and
     * writes it into the given file appending to its end.
     * 
     * @param targetFile
     */
    public void saveThreadDump(File targetFile) throws FileNotFoundException {
        try (PrintWriter writer = new GenericPrintWriter(new FileOutputStream(targetFile, true),
                StandardCharsets.UTF_8, false, "\r\n")) {
            writeThreadDump(writer);
        }
    }

    /**
     * Creates dump of the current state of the heap memory of JVM.
     * 
     * @param targetFile file to store dump
     * @param liveOnly If true, dump only live objects i.e. objects that are reachable from others,  not supported om IBM JVM
     * @throws Exception 
     */
    public void saveHeapDump(File targetFile, boolean liveOnly) throws Exception {
        try {
            Files.deleteIfExists(targetFile.toPath());
        } catch (IOException e) {
            log.warn("Cannnot delete file " + targetFile + ".", e);
        }

        if (hasClass(IBM_DUMP_CLASS_NAME)) { //IBM JVM
            saveIBMHeapDump(targetFile);
        } else if (hasClass(SUN_MBEAN_INTERFACE_NAME)) { // Sun JVM
            saveSunHeapDump(targetFile, liveOnly);
        } else {
            throw new Exception("There is no support for heap dump on this JVM");
        }
    }

    /**
     * Creates dump of the current state of the heap memory of SUN JVM.
     * 
     * @param targetFile file to store dump
     * @param liveOnly If true, dump only live objects i.e. objects that are reachable from others
     * @throws Exception 
     */
    private void saveSunHeapDump(File targetFile, boolean liveOnly) throws Exception {
        Class<?> klass = Class.forName(SUN_MBEAN_INTERFACE_NAME);
        final String fileName = targetFile.getAbsolutePath();
        Method dump = klass.getMethod("dumpHeap", String.class, boolean.class);
        Object bean = ManagementFactory.newPlatformMXBeanProxy(ManagementFactory.getPlatformMBeanServer(), MBEAN_NAME, klass);
        if (bean != null) {
            dump.invoke(bean, fileName, liveOnly);
        } else {
            throw new Exception("Cannot obtain MXBeanProxy.");
        }
    }

    /**
     * Creates dump of the current state of the heap memory of IBM JVM.
     * 
     * @param targetFile file to store dump
     * @throws Exception 
     */
    private void saveIBMHeapDump(File targetFile) throws Exception {
        File workingDir = getWorkingDir(); // where the dump should be placed
        Class<?> klass = Class.forName(IBM_DUMP_CLASS_NAME);
        Method dump = klass.getMethod("HeapDump");
        List<File> filesBefore = FileUtils.listFiles(workingDir); // files currently in the working dir
        dump.invoke(null);
        List<File> filesAfter = new ArrayList<>(FileUtils.listFiles(workingDir));
        filesAfter.removeAll(filesBefore);
        for (File file : filesAfter) {
            if (file.isFile() && file.getName().endsWith(".phd")) {
                Files.move(file.toPath(), targetFile.toPath());
                return;
            }
        }
        throw new Exception("Cannot obtain heap dump.");
    }

    /**
     * Prints out a {@link ThreadInfo} to the stream with similar format as jstack
     * @param writer
     * @param ti thread info to print
     */
    private void printThread(final PrintWriter writer, final ThreadInfo ti) {
        writer.print("\"" + ti.getThreadName() + "\"" + " Id=" + ti.getThreadId() + " " + ti.getThreadState());
        if (ti.getLockName() != null) {
            writer.print(" on " + ti.getLockName());
        }
        if (ti.getLockOwnerName() != null) {
            writer.print(" owned by \"" + ti.getLockOwnerName() + "\" Id=" + ti.getLockOwnerId());
        }
        if (ti.isSuspended()) {
            writer.print(" (suspended)");
        }
        if (ti.isInNative()) {
            writer.print(" (in native)");
        }
        writer.println();
        
        StackTraceElement[] stackTrace = ti.getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            StackTraceElement ste = stackTrace[i];
            writer.println("\tat " + ste.toString());
            if (i == 0 && ti.getLockInfo() != null) {
                Thread.State ts = ti.getThreadState();
                switch (ts) {
                    case BLOCKED:
                        writer.println("\t-  blocked on " + ti.getLockInfo());
                        break;
                    case WAITING:
                        writer.println("\t-  waiting on " + ti.getLockInfo());
                        break;
                    case TIMED_WAITING:
                        writer.println("\t- timed waiting on " + ti.getLockInfo());
                        break;
                    default:
                }
            }
            
            for (MonitorInfo mi : ti.getLockedMonitors()) {
                if (mi.getLockedStackDepth() == i) {
                    writer.println("\t-  locked " + mi);
                }
            }
        }
        
        LockInfo[] locks = ti.getLockedSynchronizers();
        if (locks.length > 0) {
            writer.println("\n\tNumber of locked synchronizers = " + locks.length);
            for (LockInfo li : locks) {
                writer.println("\t- " + li);
            }
        }
        writer.println();
    }
    
    /**
     * @return extension used for heap dump files, considering in the type of running JVM
     */
    public static String getHeapDumpFileExtension() {
        return hasClass(IBM_DUMP_CLASS_NAME) ? ".phd" : ".hprof";
    }
    
    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable t) {
            ExceptionUtils.handleThreadDeath(t);
            return false;
        }
    }
    
    private File getWorkingDir() {
        return new File(System.getProperty("user.dir"));
    }
}
