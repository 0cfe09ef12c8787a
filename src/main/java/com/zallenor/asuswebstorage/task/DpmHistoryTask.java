/*
 * Fetches one page of history records from the server and reports the outcome through the
 * inherited callback. The constructor stores the filters and turns progress display off.
 * doInBackground sets each filter that is non-null and not "all" on the request, turns a named
 * date range into epoch milliseconds with computeDateRange, processes the request and maps the
 * outcome to resultCode. onPostExecute then picks the callback method from that code on the main
 * thread.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DPMHistoryRequest;
import net.obmevia.aws.api.entity.DPMHistoryResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.HttpStatusException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.DPMHistoryListHelper;

public class DpmHistoryTask extends ApiTask {
    public static final String TAG = DpmHistoryTask.class.getName();
    private ApiConfig config;
    private String state;
    private String type;
    private int page;
    /**
     * Filled by computeDateRange and read right after it in doInBackground. An unrecognized range
     * name leaves both at their earlier values, which are 0 on a new task.
     */
    private long startMillis;
    private long endMillis;

    private DPMHistoryResponse response;

    private String dateRange;

    public DpmHistoryTask(Context context, ApiConfig config,String dataRange,String type,String state,int page){
        this.context = context;
        this.config = config;
        this.dateRange = dataRange;
        this.type = type;
        this.state = state;
        this.page = page;
        this.showProgress = false;
    }

    /**
     * Each window comes from the device clock and the local time zone, using the Date(year, month,
     * day, h, m, s) constructor. Start is midnight of the first day, and end is 23:59:59 of the
     * last day, so the last second's milliseconds are not covered.
     */
    private void computeDateRange(String dateRange){
        Date date = new Date();
        long endTime;
        switch (dateRange){
            case "yesterday":{
                // one day back
                Date from = new Date(date.getTime() - 86400000L);
                // Example: at 10:00, subtracting 86,400,000 ms gives 10:00 the previous day, so
                // the window runs from that day's 00:00:00 to its 23:59:59.
                startMillis = new Date(from.getYear(),from.getMonth(),from.getDate(),0,0,0).getTime();
                endTime = new Date(from.getYear(),from.getMonth(),from.getDate(),23,59,59).getTime();
                break;
            }
            case "lastSevenDay":{
                // eight days back
                Date from = new Date(date.getTime() - 691200000L);
                // The start day is eight days before today and the end is the end of today, both
                // inclusive.
                startMillis = new Date(from.getYear(),from.getMonth(),from.getDate(),0,0,0).getTime();
                endTime = new Date(date.getYear(),date.getMonth(),date.getDate(),23,59,59).getTime();
                break;
            }
            case "all":{
                endTime = 0L;
                startMillis = 0L;
                break;
            }
            case "today":{
                startMillis =  new Date(date.getYear(),date.getMonth(),date.getDate(),0,0,0).getTime();
                endTime = new Date(date.getYear(),date.getMonth(),date.getDate(),23,59,59).getTime();
                break;
            }
            case "lastMonth":{
                // thirty-one days back
                Date from = new Date(date.getTime() - 2678400000L);
                // A month is taken as a fixed 31 × 86,400,000 = 2,678,400,000 ms, not as a
                // calendar month.
                startMillis = new Date(from.getYear(),from.getMonth(),from.getDate(),0,0,0).getTime();
                endTime = new Date(date.getYear(),date.getMonth(),date.getDate(),23,59,59).getTime();
                break;
            }
            // Returns before endMillis is assigned, so both bounds keep their earlier values and
            // the request still sends them.
            default:
                return;
        }
        endMillis = endTime;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // resultCode 1 calls taskSuccess, resultCode -2 (an HTTP status error) calls taskFail with
        // its status code, and every other code calls taskOtherProblem with null.
        if(resultCode == 1){
            // Every branch checks the callback for null, so a task without a callback still runs
            // and its outcome is dropped.
            if(callback !=null){
                callback.taskSuccess(TAG,response);
            }
        }else if(resultCode == -2){
            if(callback !=null){
                // message holds the HTTP status code as a string, set by the HttpStatusException
                // handler in doInBackground.
                callback.taskFail(message);
            }
        }else {
            if (callback != null) {
                callback.taskOtherProblem(TAG,null);
            }
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        DPMHistoryRequest dpmHistoryRequest = new DPMHistoryRequest();
        // The token is always sent. Each optional filter below is left unset when it is null or
        // "all", so no restriction is sent for it.
        dpmHistoryRequest.token = this.config.getToken();
        if(this.type !=null && !this.type.equals("all")){
            dpmHistoryRequest.type = this.type;
        }

        if(this.state !=null && !this.state.equals("all")){
            dpmHistoryRequest.state = this.state;
        }

        if(this.dateRange !=null && !this.dateRange.equals("all")){
            computeDateRange(this.dateRange);
            dpmHistoryRequest.startDttmMillis = String.valueOf(startMillis);
            dpmHistoryRequest.endDttmMillis = String.valueOf(endMillis);
        }

        // A page of zero or less is left out of the request.
        if(page>0){
            dpmHistoryRequest.page = String.valueOf(page);
        }
        BaseHelper helper = new DPMHistoryListHelper(dpmHistoryRequest);
        try {
            response = (DPMHistoryResponse) helper.process(this.config);
            // Status 0 and status 200 both count as success. A null response or any other status
            // gives -1.
            if(response!=null&& (response.getStatus() == 0 || response.getStatus()== 200)){
                resultCode = 1;
            }else {
                resultCode = -1;
            }
        } catch (HttpStatusException e) {
            resultCode = -2;
            e.printStackTrace();
            message = String.valueOf(e.status);
        } catch (APIException e) {
            resultCode = -3;
            e.printStackTrace();
        } catch (Exception e) {
            resultCode = -3;
            e.printStackTrace();
        }
        return null;
    }
}
