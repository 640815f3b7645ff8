package fr.braratec.beatthegrid.managers.web;

import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.StringUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import java.util.ArrayList;

/**
 * Turns the REST page HTML of a Wiktionary word into its definitions: the items of the page's
 * ordered lists, each one an HTML fragment keeping only what Html.fromHtml shows.
 */
public class WiktionaryResult {

    private static final String TAG = "WiktionaryResult";


    /**
     * Runs on the web worker thread, which only catches IOException, so nothing is thrown from
     * here: a page that cannot be read gives null, like a page without definitions.
     *
     * @param content        The page HTML, on one line
     * @param word           The word the page was requested for
     * @param removeExamples Whether the nested lists of a definition (its examples) are left out
     * @return One fragment per definition, or null when the page holds none
     */
    public static String[] parse(final String content, final String word, final boolean removeExamples) {
        try {
            final ArrayList<String> definitions = new ArrayList<>();

            // The reference notes are an ordered list too; they are not definitions.
            for (final Element item : Jsoup.parse(content).select("ol:not(.mw-references) > li")) {
                // Works on a copy, so removing its nested lists leaves them in the page. The
                // selection above already holds their items as definitions of their own.
                final Element definition = item.clone();

                // Sub-senses are ordered lists of their own and come as items of their own.
                definition.select(removeExamples ? "ol, ul, dl" : "ol").remove();
                // Footnote markers, style and link elements are removed because they carry no
                // definition text.
                definition.select("sup.mw-ref, style, link").remove();

                final String html = toHtml(definition);

                // An item that held only removed parts gives an empty string and is skipped.
                if (!html.isEmpty()) {
                    definitions.add(html);
                }
            }

            // No definitions gives null rather than an empty array, the same as an unreadable
            // page.
            return definitions.isEmpty() ? null : definitions.toArray(new String[0]);
        }
        catch (RuntimeException e) {
            // Any runtime failure of the parser is logged with the word, and the method returns
            // the same result as a page without definitions.
            Logger.e(TAG, "parse " + word + " : " + e);

            return null;
        }
    }


    /**
     * Keeps the text, bold, italic and line breaks; a kept example starts on a line of its own.
     */
    private static String toHtml(final Element definition) {
        final StringBuilder html = new StringBuilder();

        NodeTraversor.traverse(new NodeVisitor() {
            @Override
            public void head(Node node, int depth) {
                if (node instanceof TextNode) {
                    // Text is escaped again because Html.fromHtml would otherwise read characters
                    // such as < or & as markup.
                    html.append(Entities.escape(((TextNode) node).text()));
                }
                else if (node.nameIs("b") || node.nameIs("strong")) {
                    html.append(StringUtils.HTTP_SOB);
                }
                else if (node.nameIs("i") || node.nameIs("em")) {
                    html.append(StringUtils.HTTP_SOI);
                }
                else if (node.nameIs("br") || (depth > 0 && (node.nameIs("li") || node.nameIs("dd")))) {
                    html.append(StringUtils.HTTP_BR);
                }
            }

            @Override
            public void tail(Node node, int depth) {
                if (node.nameIs("b") || node.nameIs("strong")) {
                    html.append(StringUtils.HTTP_EOB);
                }
                else if (node.nameIs("i") || node.nameIs("em")) {
                    html.append(StringUtils.HTTP_EOI);
                }
            }
        }, definition);

        // The holder puts its own breaks between definitions.
        String result = html.toString().trim();

        // This loops because trimming can expose another break. For example, text, a break, a
        // space and another break ends as just the text.
        while (result.endsWith(StringUtils.HTTP_BR)) {
            result = result.substring(0, result.length() - StringUtils.HTTP_BR.length()).trim();
        }

        return result;
    }
}
