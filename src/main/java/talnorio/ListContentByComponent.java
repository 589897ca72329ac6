/*
 * Serves an HTML page listing every BIRT report design (.rptdesign) found under the folder named
 * by the BIRT_VIEWER_WORKING_FOLDER init parameter, with frameset, run and preview links for each.
 * The listing appears only when the CURAM_LIST_PAGE init parameter is "true". The folder is
 * resolved against the parent of the context's real path. FileTraversal walks it recursively and
 * fills a shared list, which doGet then turns into table rows with the subfolder as component
 * name.
 */
package talnorio;

import curam.util.type.AccessLevel;
import curam.util.type.AccessLevelType;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * builds a table of all the report that can be run.
 */

@AccessLevel(AccessLevelType.RESTRICTED)
public class ListContentByComponent extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");

		PrintWriter out = response.getWriter();

		out.println("<title>CuramBIRTViewer sample test harness</title><body bgcolor=FFFFFF>");
		out.println("<h1>CuramBIRTViewer sample test harness</h1>");
		ServletContext context = getServletContext();


		String kCURAM_LIST_PAGE = "CURAM_LIST_PAGE";
		String listPage = context.getInitParameter(kCURAM_LIST_PAGE);
		// parseBoolean is true only for "true" in any case, so a missing or other value disables
		// the listing.
		boolean showListPage = Boolean.parseBoolean(listPage);

		String root = context.getRealPath(request.getContextPath());
		StringBuffer messages = new StringBuffer();
		messages.append("<br>root is "+root+ "\n");
		messages.append("<br>access to list page(web.xml parameter CURAM_LIST_PAGE) is set to "+listPage);
		// getRealPath gives null when no file system path is available; "/" is used then.
		if ( root == null) {root = "/"; }
		// Drops the last path segment, so "/srv/web/viewer" becomes "/srv/web".
		int lastFileSeparator = root.lastIndexOf(File.separator);
		if (lastFileSeparator != -1) {
			root = root.substring(0,lastFileSeparator);
		}

		ArrayList<File> entries = new ArrayList<File>();
		String biContentRoot = context.getInitParameter("BIRT_VIEWER_WORKING_FOLDER");
		messages.append("<br>BIRT_VIEWER_WORKING_FOLDER is "+ biContentRoot);
		// A missing BIRT_VIEWER_WORKING_FOLDER gives a null child name, which File's constructor
		// rejects with a NullPointerException.
		File  biContentPath =   new File( root , biContentRoot )  ;
	  	// The +1 skips the separator after the base folder: base "/srv/web/reports" has 16
	  	// characters, giving 17, so "/srv/web/reports/core/a.rptdesign" has its last separator at
	  	// 21 and component "core", while a file directly in the base has it at 16, raised to 17,
	  	// giving "".
	  	int   biPathLength =  biContentPath.getAbsolutePath().length()+1;
		String componentName = "";
		String previousComponentName = "";
                final String kFrameset = "frameset";
                final String kRun = "run";
                final String kPreview = "preview";


		out.println("<body>");


		if ( showListPage) {
		// show the report base folder location.
		out.println("<h4>Reports available in directory '"+biContentPath.getAbsolutePath()+"'");
		out.println("<br>debug messages:" + messages.toString());
		out.println("<br>(F=frameset, R=run, P=preview)<br>");
		out.println("<TABLE cellSpacing=0 cols=2 cellPadding=3 border=1 width=&quot;100%&quot;>"); 
		out.println("<TR>");
		out.println("<TD width=&quot;40%&quot;><b>Component</b>   </TD><TD width=&quot;20%&quot;><b>name</b>        </TD><TD width=&quot;5%&quot;><b>Mode</b>    </TD>");
		out.println(" </TR>");


		FileTraversal files = new FileTraversal(entries);
		files.traverse(biContentPath);

		for(int i=0; i<entries.size(); i++) {
			File report = entries.get(i);
			out.println("<TR>");
			String fileName = report.getName();
			int lastSlash = report.getAbsolutePath().lastIndexOf(System.getProperty("file.separator"));

			// reports directly in the base folder get an empty component name
			if ( lastSlash <= biPathLength) {
				lastSlash = biPathLength;
			}
			previousComponentName = componentName;
			componentName =report.getAbsolutePath().substring(biPathLength, lastSlash );
			// make component names work on Windows & Unix.
			componentName = componentName.replace('\\','/');
			if ( componentName != null && componentName.length()  > 0 ) {
				componentName = componentName + "/";
			}
			// With context path "/viewer", component "core/" and file "a.rptdesign", the run link
			// becomes "<a href=/viewer/run?__report=core/a.rptdesign>R</a>".
			String url = "<a href="+request.getContextPath()+"/";
			String reportQuery = "?__report="+componentName+fileName+">";

// output 3 cells in the following order:  COMPONENT_NAME, REPORT NAME, frameset/run/preview links
			out.println("<TD>"+(componentName.equalsIgnoreCase(previousComponentName) ? "" : componentName)+"</TD>");
			out.println("<TD>"   + fileName+"</TD>");
			// since the URL are very similar in structuring, we can brute force them using this idea
			out.println("<TD>"+url+kFrameset+reportQuery+"F</a> ");
			out.println(url+kRun+reportQuery+"R</a> ");
			out.println(url+kPreview+reportQuery+"P </a></TD>");
			out.println("</TR>");
		}
		out.println("</table>");
	    } else
	    {
	    	out.println("<b>show list page</b> is disabled.");
	    }
		out.println("</body>");
		out.close();
	}

	public class FileTraversal {
		private final ArrayList<File> files;
		/**
		 * setup a file traversal class, needs to know where to place the files being listed
		 */
		FileTraversal(ArrayList<File> inFiles )
		{
			files=inFiles;
		}

		/**
		 * Depth-first: directories recurse into their children and never reach onFile, and a null
		 * listFiles result, as for an unreadable directory, ends that branch silently.
		 */
		public final void traverse(final File f) throws IOException {
			if (f.isDirectory()) {
				onDirectory(f);
				File[] childs = f.listFiles();
				if (childs != null) {
					for(File child : childs) {
						traverse(child);
					}
				}

				return;
			}
			onFile(f);
		}

		public void onDirectory(final File d) {
			// Do nothing
		}

		public void onFile(final File f) {
			// The suffix test is case-sensitive, so a name ending ".RPTDESIGN" is not listed.
			if (f.getName().endsWith(".rptdesign"))
				files.add(f);
		}
	}

}
