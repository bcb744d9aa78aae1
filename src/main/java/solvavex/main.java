/*
 * Builds one HTML Extent report from text logs. findTestCaseFolder picks a folder under logs/, and
 * main turns each of its subfolders into a test, read from the first regular file listed in that
 * subfolder. Each log line's leading timestamp sets the test's start and end times, and its status
 * word decides whether the message is logged as PASS or FAIL.
 */
package solvavex;

import com.aventstack.extentreports.ExtentReports;
import com.aventstack.extentreports.ExtentTest;
import com.aventstack.extentreports.Status;
import com.aventstack.extentreports.reporter.ExtentHtmlReporter;
import com.aventstack.extentreports.reporter.configuration.Theme;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class main {
    public static void main(String[] args) throws Exception {
    	System.out.println("Started");
    	String path = findTestCaseFolder();
    	ZonedDateTime dateTime = ZonedDateTime.now();
    	DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    	
		String strPath = "TDReport";
		
		File dir = new File(strPath);
		dir.mkdir();
		String executionDateTime = dateTime.format(formatter);
		// The report sits in a per-run folder, e.g.
		// TDReport/20240105_142210/extentReportFile20240105_142210.html.
		strPath += "/" + executionDateTime + "/";
		String extentReportFile = strPath + "extentReportFile" + executionDateTime + ".html";
		ExtentHtmlReporter htmlReporter = new ExtentHtmlReporter(extentReportFile);

		htmlReporter.config().setDocumentTitle("Automation Report");
		htmlReporter.config().setReportName("Functional Testing");
		htmlReporter.config().setTheme(Theme.STANDARD);

		ExtentReports extent = new ExtentReports();
		extent.attachReporter(htmlReporter);
		// Lets the start and end times set from the log lines below be the ones the report shows.
		extent.setReportUsesManualConfiguration(true);
        
        File testCaseFolder = new File(path);
        File[] listTestCaseFiles = testCaseFolder .listFiles();
        for (int i = 0; i < listTestCaseFiles.length; i++) {
            File file = listTestCaseFiles[i];
            // Only directories become tests; plain files directly in the test case folder are
            // ignored.
            if (file.isDirectory()) {
            	ExtentTest extentTest = extent.createTest(file.getName());
            	String pathTemp = path + file.getName() + "/";
            	File logFile = new File("");
            	File logFileFolder = new File(pathTemp);
            	File[] logFileFolderFiles = logFileFolder.listFiles();
            	System.out.println(path);
            	for(int j=0; j< logFileFolderFiles.length; j++) {
            		File aux = logFileFolderFiles[j];
            		if(aux.isFile()) {
            			logFile = logFileFolderFiles[j];
            			break;
            		}
            	}
            	// path and pathTemp both end in "/", so plain concatenation gives a valid file
            	// path.
            	FileInputStream fstream = new FileInputStream(pathTemp + logFile.getName());
                BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
                Boolean first = true;
                String strLine;
                while ((strLine = br.readLine()) != null ) {
                	try {
                		SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                		// Example line "05/03/2021 14:22:10: PASS - Login ok": chars 0-18 are the
                		// timestamp, which must match dd/MM/yyyy HH:mm:ss; a shorter or unparsable
                		// line throws and is skipped entirely.
                		String date = strLine.substring(0, 19);
                		Date date1 = sdf1.parse(date.trim());
                		// The first dated line fixes the start time, and every dated line
                		// overwrites the end time, so the end is the last dated line.
                		if (first) {
                			extentTest.getModel().setStartTime(date1);
                			first=false;
                		}
                		extentTest.getModel().setEndTime(date1);
                	}catch (Exception e) {
                		System.out.println("Excecao data");
                		continue;
                	}
                	// Lines with no dash at index 21 or later carry no status and only count
                	// toward the timestamps.
                	if (strLine.indexOf("-", 21) < 0) {
                		continue;
                	}
                	String testStatus = strLine.substring(21);
                	
                	// For the example, the text from index 21 up to the dash gives "pass" and the
                	// text after it gives "Login ok".
                	testStatus = testStatus.substring(0, testStatus.indexOf("-")).trim().toLowerCase();
                	String result = strLine.substring(21);
                	result = result.substring(result.indexOf("-")+1).trim();
                	// "info" and "pass" are both logged as PASS and "error" as FAIL; any other
                	// status is dropped.
                	switch (testStatus) {
					case "info":
					case "pass":
                		extentTest.log(Status.PASS, result);
                		break;
                		
					case "error":
                		extentTest.log(Status.FAIL, result);
                		break;
					default:
						break;
					}
                }
                fstream.close();
            }
        }
        // Writes the report file; it must run after all tests are logged.
        extent.flush();
        System.out.println("Finnished");
    }

    // Picks the last run folder (by name) under logs/, then the first folder inside it.
    private static String findTestCaseFolder() {
    	try {
    		String path = "logs/";
        	
            File runTestFolder;
            runTestFolder = new File(path);
            File[] listRunTestFiles = runTestFolder.listFiles();
            ArrayList<String> listNames = new ArrayList<String>();
            for (int i = 0; i < listRunTestFiles.length; i++) {
                File file = listRunTestFiles[i];
                listNames.add(file.getName());
            }
            
            // Names sort as plain strings, so "run10" sorts before "run9".
            Collections.sort(listNames);
 
            path += listNames.get(listNames.size()-1) + "/";
            File folder = new File(path);
            File[] listFiles = folder.listFiles();
            // Takes whichever entry is listed first, file or folder.
            path += listFiles[0].getName() + "/";
            return path;
    	}catch(Exception e) {
    		System.out.println("N\u00e3o foi encontrado pasta de logs");
    		System.exit(0);
    		return null;
    	}
    }
}
