/*
 * Builds the SimpleFileChooser window against a temporary home holding one loaded row, clicks its
 * Quality Check button, and checks the text in its scroll pane, the pane's preferred size, and
 * that the Execute Batch File and Pick Dir buttons exist.
 */
package gov.elvano.wcb.spadc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Needs a display: the README's test command runs under xvfb-run.
public class SimpleFileChooserTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void qualityCheckShowsRowCounts() throws Exception {
        FileUtils.copyDirectory(new java.io.File("."), home.getRoot());
        FileUtils.writeStringToFile(home.newFile("IIF3_ILEC_TARIFF.txt"), "1,2015,DS1,Tariff,0.1,Y\n", "UTF-8");
        SimpleFileChooser sfc = new SimpleFileChooser();
        // The chooser's own DataUtil is pointed at the temporary home before loading, so Quality
        // Check counts the single row written there.
        sfc.dataUtil.setSpadcHome(home.getRoot().getPath());
        sfc.dataUtil.loadAllData();
        JScrollPane scrollPane = null;
        List<String> buttons = new ArrayList<>();
        // Only direct children of the content pane are searched; if the scroll pane sat in a
        // nested panel, scrollPane would stay null and the assertion would throw.
        for (Component component : sfc.getContentPane().getComponents()) {
            if (component instanceof JScrollPane) {
                scrollPane = (JScrollPane) component;
            } else if (component instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) component;
                buttons.add(button.getText());
                if ("Quality Check".equals(button.getText())) {
                    button.doClick();
                }
            }
        }
        // Disposing before the assertions releases the window even when one of them fails.
        sfc.dispose();
        // The expected text is a newline and then table, colon, count, the same shape as the last
        // line of loadAllData's message.
        assertEquals("\nIIF3_ILEC_TARIFF : 1", ((JTextPane) scrollPane.getViewport().getView()).getText());
        assertEquals(new Dimension(600, 400), scrollPane.getPreferredSize());
        assertTrue(buttons.containsAll(Arrays.asList("Execute Batch File", "Pick Dir")));
    }
}
