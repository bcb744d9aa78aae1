/*
 * Runs solvavex.main as a separate Java process inside a temporary folder, after seeding a logs
 * tree there, then checks its console output and any HTML files it leaves. Each test uses writeLog
 * to build logs/<run>/.../log.txt, run to launch the program, and reports to collect every .html
 * file under the same root. The second test leaves out the logs folder and expects no report.
 */
package solvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class mainTest {
    /**
     * A fresh root per test, shared by run, writeLog and reports, so each test sees only its own
     * files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Runs solvavex.main as the user would, in its own working folder; returns its console output.
    private String run(File workDir) throws Exception {
        // Using java.home and the current class path makes the child run on the same JVM and find
        // solvavex.main.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        File console = folder.newFile("console.txt");
        // Merging stderr into a file means a full pipe cannot block the child, and the assertions
        // can read all of its output.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "solvavex.main")
                .directory(workDir).redirectErrorStream(true).redirectOutput(console).start();
        int exitCode = process.waitFor();
        String output = new String(Files.readAllBytes(console.toPath()), StandardCharsets.UTF_8);
        // The console text is the failure message, so a non-zero exit shows what the program
        // printed.
        assertEquals(output, 0, exitCode);
        return output;
    }

    private void writeLog(String caseDir, String... lines) throws Exception {
        // caseDir may hold slashes, so "20200102_0800/run/case_login" becomes nested folders.
        Path dir = folder.getRoot().toPath().resolve("logs").resolve(caseDir);
        Files.createDirectories(dir);
        Files.write(dir.resolve("log.txt"), Arrays.asList(lines));
    }

    private List<Path> reports() throws Exception {
        Path root = folder.getRoot().toPath();
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(p -> p.toString().endsWith(".html")).collect(Collectors.toList());
        }
    }

    @Test
    public void writesReportOfNewestRun() throws Exception {
        // There are two run folders, and the test expects only the later-named 20200102_0800 to be
        // reported.
        writeLog("20200101_0800/run/old_case", "01/01/2020 08:00:00 - INFO - Old run message");
        // These lines mix a DEBUG level, a line with no date, one with no " - " fields and one
        // with only a timestamp.
        writeLog("20200102_0800/run/case_login",
                "02/01/2020 08:30:01 - INFO - Opened browser",
                "02/01/2020 08:30:02 - DEBUG - Hidden detail",
                "no date on this line",
                "02/01/2020 08:30:03 - PASS - Logged in",
                "02/01/2020 08:30:04 Browser closed",
                "02/01/2020 08:30:05",
                "02/01/2020 08:30:09 - ERROR - Button missing");
        writeLog("20200102_0800/run/case_search", "02/01/2020 08:31:00 - PASS - Search works");

        String output = run(folder.getRoot());

        assertTrue(output, output.contains("Excecao data"));
        List<Path> reports = reports();
        assertEquals(1, reports.size());
        Path report = reports.get(0);
        // The report must sit one folder below TDReport, as TDReport/<folder>/<name>.html.
        assertEquals(folder.getRoot().toPath().resolve("TDReport"), report.getParent().getParent());
        String html = new String(Files.readAllBytes(report), StandardCharsets.UTF_8);
        for (String expected : new String[] {"case_login", "case_search", "Opened browser", "Logged in",
                "Search works", "Button missing", "2020 08:30:01", "2020 08:30:09"}) {
            assertTrue(expected, html.contains(expected));
        }
        assertFalse(html.contains("old_case"));
        assertFalse(html.contains("Old run message"));
        assertFalse(html.contains("Hidden detail"));
        int error = html.indexOf("Button missing");
        // Looks back from the ERROR message to the start of its log row, and that row must carry
        // status='fail'.
        assertTrue(html.substring(html.lastIndexOf("<tr class='log'", error), error).contains("status='fail'"));
    }

    @Test
    public void withoutLogsFolderWritesNoReport() throws Exception {
        String output = run(folder.getRoot());

        assertTrue(output, output.contains("foi encontrado pasta de logs"));
        assertFalse(new File(folder.getRoot(), "TDReport").exists());
        assertTrue(reports().isEmpty());
    }
}
