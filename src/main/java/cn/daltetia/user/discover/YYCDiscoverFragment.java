/*
 * Shows the discover screen, where each of four rows opens a web page in YYCOwnGuideActivity with
 * a title taken from string resources. initView looks up the rows and routes their clicks to
 * onClick, which picks the page for the clicked row and hands it to webviewIntent. That method
 * starts the activity only when the network is connected and otherwise shows a short toast.
 */
package cn.daltetia.user.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.own.YYCOwnGuideActivity;
import cn.daltetia.user.utils.CommonUtils;

import com.garlero.xchell.user.R;

/**
 * 发现主界面
 */
public class YYCDiscoverFragment extends Fragment implements View.OnClickListener{
    private RelativeLayout mTJLayout;
    private RelativeLayout mSLCLayout;
    private RelativeLayout mPYPLayout;
    private RelativeLayout mFWJSLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates with the application context and no parent, rather than with the supplied
        // inflater and container.
        View view = LayoutInflater.from(YYCUserApplication.getInstance()).inflate(R.layout.yyc_discover, null);
        initView(view);
        return view;
    }
    
    private void initView(View view)
    {
        mTJLayout = (RelativeLayout)view.findViewById(R.id.discover_tj_info);
        mSLCLayout = (RelativeLayout)view.findViewById(R.id.discover_slc_info);
        mPYPLayout = (RelativeLayout)view.findViewById(R.id.discover_pyp_info);
        mFWJSLayout = (RelativeLayout)view.findViewById(R.id.discover_fwjs_info);
        
        // The fragment is the click listener for all four rows, so onClick tells them apart by
        // view id.
        mTJLayout.setOnClickListener(this);
        mSLCLayout.setOnClickListener(this);
        mPYPLayout.setOnClickListener(this);
        mFWJSLayout.setOnClickListener(this);
    }
    
    /**
     * Needs the fragment to be attached, because the activity is started through getActivity().
     */
    private void webviewIntent(String url, String name)
    {
        // Without a connection nothing is started and only the network_not_user toast appears.
        if (CommonUtils.isNetworkConnection())
        {
            Intent intent = new Intent(YYCUserApplication.getInstance(), YYCOwnGuideActivity.class);
            intent.putExtra("web_name", url);
            intent.putExtra("web_url", name);
            getActivity().startActivity(intent);
        } else
        {
            Toast.makeText(YYCUserApplication.getInstance(), R.string.network_not_user, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Clicks from any view other than the four rows fall through the switch and do nothing.
        switch (v.getId())
        {
            case R.id.discover_tj_info://特价信息
                webviewIntent("http://shop.example/apphtml/huodong.html", getString(R.string.discover_tejia));
                break;
            case R.id.discover_slc_info://上来查
                webviewIntent("http://m.wsq.qq.com/263924407/t/104", getString(R.string.discover_slc));
                break;
            case R.id.discover_pyp_info://砰一砰
                webviewIntent("http://m.wsq.qq.com/263924407/t/105", getString(R.string.discover_pyp));
                break;
            case R.id.discover_fwjs_info://服务介绍
                webviewIntent("http://o2o.shop.example/wx/apphtml/fwjs.html?v=0520", getString(R.string.discover_fwjs));
                break;
        }
        
    }
    
}
