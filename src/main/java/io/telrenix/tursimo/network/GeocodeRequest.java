/*
 * Turns a latitude and longitude into a province and municipality through the reverse-geocoding
 * call in ClientUsage, showing a non-cancelable progress dialog while the call runs. request()
 * shows the dialog and queues the call. The success or error listener then reports to the
 * OnRequestCompletion set on this object, and the dialog is dismissed on every path.
 */
package io.telrenix.tursimo.network;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.telrenix.tursimo.R;

public class GeocodeRequest {
    private Context context;
    private OnRequestCompletion listener;
    private ProgressDialog progressDialog;

    /**
     * Network errors and parse failures from the Gson request arrive here.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (listener != null) {
                listener.onFailure();
            }

            getProgressDialog().dismiss();
        }
    };

    public GeocodeRequest(Context context){
        this.context = context;
    }

    public GeocodeRequest request(Double latitude, Double longitude){
        // Customize request to get municipality and province from user coord.
        getProgressDialog().show();
        // The context also serves as the request tag. The listener is read only when Volley
        // delivers a result, so setOnRequestCompletion can be called right after request()
        // returns.
        ClientUsage.getLocationInfo(context, context, latitude, longitude, createGeocodingListener(), errorListener);
        return this;   
    }
    
    public void setOnRequestCompletion(OnRequestCompletion listener){
        this.listener = listener;
    }
    
    private Response.Listener<GoogleGeocodingResponse> createGeocodingListener(){
        return new Response.Listener<GoogleGeocodingResponse>() {
            @Override
            public void onResponse(GoogleGeocodingResponse response) {
                // Success needs status "OK" and a registered listener. Because getMunicipality
                // falls back to "RD", an OK reply with no locality still reaches onSuccess with
                // "RD".
                if (response.getStatus() != null && response.getStatus().equals("OK")
                        && response.getMunicipality() != null && !response.getMunicipality().isEmpty()
                        && listener != null) {

                    listener.onSuccess(response.getProvince(), response.getMunicipality());
                    getProgressDialog().dismiss();
                } else {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    getProgressDialog().dismiss();
                }
            }
        };
    }
    
    private ProgressDialog getProgressDialog(){
        if(progressDialog == null ){
            progressDialog = createDialog();
        }
        return progressDialog;
    }
    private ProgressDialog createDialog(){
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(context.getString(R.string.message_valid_phone_format));
        pd.setCancelable(false);
        return pd;
    }

    public interface OnRequestCompletion{
        void onSuccess(String province, String municipality);
        void onFailure();
    }
}
