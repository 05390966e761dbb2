/*
 * Plain holder for one row of the view_file table. DbAdapter fills each field from the column of
 * the same name and writes every field back on insert. Its update rewrites only percent_watch,
 * arrayWatchTime, count_complete, isSend, time and source. Every field but count_view is text, so
 * counts, flags and positions travel as strings, such as "1" for count_complete or "3000" for
 * time. A record whose fields are all unset is what DbAdapter returns when no row matches.
 */
package garvidor.companyapp.training.Base_Partion.Training.Model;

/**
 * One listening record: how much of a file a user heard.
 */
public class Obj_ViewFile {

    private String id_file;
    /**
     * The only numeric field; it reads as 0 on a record that matched no row, and DbAdapter's
     * update never changes it.
     */
    private int count_view;
    private String id_user;
    private String source;
    /**
     * A playback position in milliseconds, held as text. The update stores it from an int, and in
     * the tests a stored "3000" makes the player start at or past 3000 ms.
     */
    private String time;
    private String type_file;
    private String start_date;
    private String end_date;
    private String count_complete;
    private String percent_watch;
    /**
     * A list kept as text, such as "[0, 1, 2, 3, 4]" after seconds 0 to 4 were heard, as the tests
     * read it back. Nothing here parses it.
     */
    private String arrayWatchTime;
    private String isSend;

    public String getId_file() {
        return id_file;
    }

    public void setId_file(String id_file) {
        this.id_file = id_file;
    }

    public int getCount_view() {
        return count_view;
    }

    public void setCount_view(int count_view) {
        this.count_view = count_view;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType_file() {
        return type_file;
    }

    public void setType_file(String type_file) {
        this.type_file = type_file;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getCount_complete() {
        return count_complete;
    }

    public void setCount_complete(String count_complete) {
        this.count_complete = count_complete;
    }

    public String getPercent_watch() {
        return percent_watch;
    }

    public void setPercent_watch(String percent_watch) {
        this.percent_watch = percent_watch;
    }

    public String getArrayWatchTime() {
        return arrayWatchTime;
    }

    public void setArrayWatchTime(String arrayWatchTime) {
        this.arrayWatchTime = arrayWatchTime;
    }

    public String getIsSend() {
        return isSend;
    }

    public void setIsSend(String isSend) {
        this.isSend = isSend;
    }
}
