/*
 * Serves display quotes in rotation and saves the position so it carries over between runs. load
 * reads the saved index from the game's preferences. It then fills the list from a local JSON file
 * for the current language code, or from ten built-in quotes when that file is missing. nextQuote
 * wraps past the end and writes the advanced index back on every call. It returns null while the
 * list is empty, which is the case until load has run.
 */
package app.quotes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import app.game.MainGame;

public class QuoteManager {
    private MainGame game;

    private int quoteIndex;

    /**
     * The same Array is kept for the object's life, so loading clears and refills it rather than
     * replacing it.
     */
    private final Array<Quote> quotes = new Array<>();

    public QuoteManager(MainGame game) {
        this.game = game;
    }

    private void addDefaultQuotes() {
        Quote quote0 = new Quote();
        // The line after \n holds a {COLOR=...} tag before the attribution; the text is stored as
        // is and interpreted by whatever displays it.
        quote0.setText("\"Success is not final, failure is not fatal: it is the courage to continue that counts.\"\n{COLOR=CYAN} - Winston Churchill");


        Quote quote1 = new Quote();
        quote1.setText("\"Failure isn't fatal, but failure to change might be.\"\n{COLOR=CYAN} - John Wooden");

        Quote quote2 = new Quote();
        quote2.setText("\"Success is most often achieved by those who don't know that failure is inevitable.\"\n{COLOR=CYAN} - Coco Chanel");

        Quote quote3 = new Quote();
        quote3.setText("\"Only those who dare to fail greatly can ever achieve greatly.\"\n{COLOR=CYAN} - Robert F. Kennedy");

        Quote quote4 = new Quote();
        quote4.setText("\"If you're not prepared to be wrong, you'll never come up with anything original.\"\n{COLOR=CYAN} - Ken Robinson");


        Quote quote5 = new Quote();
        quote5.setText("\"There is only one thing that makes a dream impossible to achieve: the fear of failure.\"\n{COLOR=CYAN} - Paulo Coelho");

        Quote quote6 = new Quote();
        quote6.setText("\"Pain is temporary. Quitting lasts forever.\"\n{COLOR=CYAN} - Lance Armstrong");

        Quote quote7 = new Quote();
        quote7.setText("\"Success is stumbling from failure to failure with no loss of enthusiasm.\"\n{COLOR=GREEN} - Winston Churchill");


        //Yellow:

        Quote quote8 = new Quote();
        quote8.setText("\"Every adversity, every failure, every heartache carries with it the seed of an equal or greater benefit.\"\n{COLOR=YELLOW} - Napoleon Hill");


        Quote quote9 = new Quote();
        quote9.setText("\"It\u2019s not how far you fall, but how high you bounce that counts.\"\n{COLOR=YELLOW} - Zig Ziglar");

        quotes.add(quote0);
        quotes.add(quote1);
        quotes.add(quote2);
        quotes.add(quote3);
        quotes.add(quote4);
        quotes.add(quote5);
        quotes.add(quote6);
        quotes.add(quote7);
        quotes.add(quote8);
        quotes.add(quote9);
    }


    private boolean loadQuotesFile(String fileName) {
        String fileDirectory = "quotes/";
        String fileExtension = ".json";
        String fileLocation = fileDirectory + fileName + fileExtension;
        // A missing file returns false before the list is touched, which is load's cue to add the
        // built-in quotes.
        if (!Gdx.files.local(fileLocation).exists()) {
            return false;
        }
        //Clear existing list (for different language changes!)
        this.quotes.clear();

        // Gdx.files.local resolves against the app's local storage; a code such as "de" reads
        // quotes/quotes_de.json there. The JSON must match QuoteList: a quotes array of objects
        // with a text field.
        FileHandle fileHandle = Gdx.files.local(fileLocation);
        Json json = new Json();
        QuoteList quotesFile = json.fromJson(QuoteList.class, fileHandle);

        this.quotes.addAll(quotesFile.quotes);
        return true;
    }

    public String nextQuote() {
        if (this.quotes.isEmpty()) {
            return null;
        }

        // Also resets a saved index left out of range, e.g. by a longer list in another language;
        // with 10 quotes and index 10 it returns quote 0.
        if (this.quoteIndex >= this.quotes.size) {
            this.quoteIndex = 0;
        }
        Quote q = this.quotes.get(quoteIndex);
        this.quoteIndex++;
        // Stores the index of the next quote and flushes at once so it survives a restart; e.g.
        // returning quote 3 stores 4.
        this.game.preferences.putInteger("quoteIndex", this.quoteIndex).flush();
        return q.getText();
    }

    public void load() {
        this.game.preferences.getInteger("quoteVersion");
        // getInteger returns 0 for a key never saved, so a first run starts at the first quote.
        this.quoteIndex = this.game.preferences.getInteger("quoteIndex");

        //First try to load the active language
        if (!loadQuotesFile("quotes_" + this.game.getLanguageCode())) {
            addDefaultQuotes();
        }
    }
}
