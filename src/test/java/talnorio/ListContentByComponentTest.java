/*
 * Drives the ListContentByComponent servlet with proxy fakes of the servlet API, using a temporary
 * folder as the web application root. It checks that .rptdesign files are listed by component
 * subfolder, each with frameset, run and preview links. It also checks that the page reports the
 * list as disabled unless the CURAM_LIST_PAGE parameter is "true".
 */
package talnorio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ListContentByComponentTest {

    /**
     * Each test gets a new folder, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder webapp = new TemporaryFolder();

    /** The page for /viewer, whose real path is a folder beside the working folder "reports". */
    private String page(String listPage) throws Exception {
        // getRealPath answers the root plus its argument. Any other call gets listPage if its
        // first argument is "CURAM_LIST_PAGE", and "reports" otherwise, which names the folder
        // that the tests create.
        ServletContext context = Fake.of(ServletContext.class, (name, args) ->
                name.equals("getRealPath") ? webapp.getRoot() + "" + args[0]
                : args[0].equals("CURAM_LIST_PAGE") ? listPage : "reports");
        ListContentByComponent servlet = new ListContentByComponent();
        // The config returns the same context for every call made on it.
        servlet.init(Fake.of(ServletConfig.class, (name, args) -> context));
        StringWriter out = new StringWriter();
        // The request answers "/viewer" to every call, which becomes the prefix of each link; the
        // response returns a writer only for getWriter().
        servlet.doGet(Fake.of(HttpServletRequest.class, (name, args) -> "/viewer"),
                Fake.of(HttpServletResponse.class, (name, args) -> name.equals("getWriter") ? new PrintWriter(out) : null));
        return out.toString();
    }

    @Test
    public void listsTheReportsByComponentWithTheirLinks() throws Exception {
        // Creates reports/core for a component's report; Top.rptdesign is then placed directly in
        // reports.
        File core = webapp.newFolder("reports", "core");
        new File(core, "Cases.rptdesign").createNewFile();
        new File(core, "notes.txt").createNewFile();
        new File(core.getParentFile(), "Top.rptdesign").createNewFile();
        String html = page("true");
        // A component's row shows the folder with a trailing slash, then the file name, then three
        // links whose __report holds the path relative to reports.
        assertTrue(html.contains("<TD>core/</TD>\n<TD>Cases.rptdesign</TD>\n"
                + "<TD><a href=/viewer/frameset?__report=core/Cases.rptdesign>F</a> \n"
                + "<a href=/viewer/run?__report=core/Cases.rptdesign>R</a> \n"
                + "<a href=/viewer/preview?__report=core/Cases.rptdesign>P </a></TD>"));
        // A report directly in reports gets an empty component cell, and its __report value has no
        // folder part.
        assertTrue(html.contains("<TD></TD>\n<TD>Top.rptdesign</TD>\n"
                + "<TD><a href=/viewer/frameset?__report=Top.rptdesign>F</a>"));
        // Files without the .rptdesign extension are not listed.
        assertFalse(html.contains("notes.txt"));
    }

    @Test
    public void pageSaysTheListIsDisabledUnlessTheParameterIsTrue() throws Exception {
        new File(webapp.newFolder("reports"), "Top.rptdesign").createNewFile();
        // A missing parameter disables the list, so the report file present in the folder is not
        // shown.
        String html = page(null);
        assertTrue(html.contains("<b>show list page</b> is disabled."));
        assertFalse(html.contains("Top.rptdesign"));
    }
}
