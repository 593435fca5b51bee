/*
 * Lists stickers available for download that are not yet on the device. fetchStickers POSTs the
 * app's package name to the Get_Sticker endpoint under MyApplication.apiBaseUrl with Volley, and a
 * progress dialog shows until a response or error arrives. Items from the response's "data" array
 * whose title has no folder in the sticker directory go to a StickerDownloadAdapter in a
 * one-column grid. An empty result, a parse error or a network error shows the no-data layout
 * instead.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.LogoAssets;

import slideshow.app.main.core.base.ui.sticker.StickerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

import slideshow.app.main.core.base.ui.adapter.StickerDownloadAdapter;

@SuppressLint({"WrongConstant"})
public class StickerStoreActivity extends AppCompatActivity {

    ImageView backButton;
    public ProgressDialog progressDialog;
    RelativeLayout noDataLayout;
    // stickerAdapter and stickerList are rebuilt on each successful response whose flag is true.
    public StickerDownloadAdapter stickerAdapter;
    RecyclerView recyclerView;
    public ArrayList<StickerItem> stickerList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_store);
        this.noDataLayout = (RelativeLayout) findViewById(R.id.nodatafound);
        this.recyclerView = (RecyclerView) findViewById(R.id.storeRecyclerview);
        // A single span gives a plain vertical list.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Please wait...");
        fetchStickers();

        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void fetchStickers() {
        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        this.progressDialog.show();
        // POST parameters come from getParams below; both listeners dismiss the dialog before
        // touching the views.
        StringRequest request = new StringRequest(Request.Method.POST, MyApplication.apiBaseUrl+"Get_Sticker", new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                if (StickerStoreActivity.this.progressDialog.isShowing()) {
                    StickerStoreActivity.this.progressDialog.dismiss();
                }
                try {
                    JSONObject responseObject = new JSONObject(str);
                    // A false "flag" changes neither the list nor the no-data view. A
                    // JSONException, from bad JSON or a missing field in any item, is handled as
                    // a failed request: the no-data view and a message.
                    if (responseObject.getBoolean("flag")) {

                        stickerList = new ArrayList<>();
                        JSONArray jsonArray = responseObject.getJSONArray("data");
                        // Same as i < length(); an empty array leaves the list empty and leads to
                        // the no-data view.
                        for (int i = 0; i <= jsonArray.length() - 1; i++) {
                            JSONObject jSONObject = jsonArray.getJSONObject(i);

                            // Every field is read before the download check, so a missing field in
                            // any item, downloaded or not, aborts the whole parse.
                            StickerItem sticker = new StickerItem(
                                    jSONObject.getString("title"),
                                    jSONObject.getString("thumbnail"),
                                    jSONObject.getString("assets"),
                                    jSONObject.getInt("assets_size")
                                );
                            // Only offer stickers that are not downloaded yet
                            if (!new File(LogoAssets.getStickerDir(StickerStoreActivity.this) + "/" + jSONObject.getString("title")).isDirectory()) {
                                // Only a directory named after the title counts as downloaded; a
                                // plain file of that name does not hide the item.
                                stickerList.add(sticker);
                            }
                        }
                        // The return skips the no-data lines, which are reached only when the
                        // array is empty or every listed sticker is already downloaded.
                        if (stickerList.size() != 0) {
                            noDataLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            stickerAdapter = new StickerDownloadAdapter(StickerStoreActivity.this, stickerList);
                            recyclerView.setAdapter(stickerAdapter);
                            return;
                        }
                        noDataLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    Toast.makeText(StickerStoreActivity.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (StickerStoreActivity.this.progressDialog.isShowing()) {
                    StickerStoreActivity.this.progressDialog.dismiss();
                }
                // A network or server error shows the same no-data view and message as a parse
                // failure.
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                Toast.makeText(StickerStoreActivity.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // The package name is the only parameter sent with the request.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("package_name", StickerStoreActivity.this.getPackageName());
                return hashMap;
            }
        };
        requestQueue.add(request);
    }
}
