/*
 * Shows the signed-in user's group chats in a searchable list and builds combined group avatars
 * from member pictures. onCreate makes the SocialApi. onActivityCreated sets up the database, the
 * bitmap loader and CrowdListAdapter, then getGroupData pulls every group, moves those whose cid
 * equals the current uid to the front and appends them to the adapter. Each edit of the search box
 * feeds the adapter's filter, and getView highlights the same text in each name and shows a header
 * where managed and joined groups meet. Tapping a row opens GroupChatActivity with the group id,
 * and the add menu item opens CreateOrUpdateGroupActivity.
 */
package com.galdarix.staff.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galdarix.staff.client.adapter.base.CrowdArrayAdapter;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.callback.GetAllGroupMembers;
import com.galdarix.staff.client.callback.GetAllGroupsInfo;
import com.galdarix.staff.client.chat.util.ChatUtils;
import com.galdarix.staff.client.entity.CombineGroupAvatar;
import com.galdarix.staff.client.entity.CrowdItem;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.fragment.base.BaseFragment;
import com.galdarix.staff.client.ui.CreateOrUpdateGroupActivity;
import com.galdarix.staff.client.ui.GroupChatActivity;
import com.galdarix.staff.client.util.GlideImageFacade;
import com.galdarix.staff.client.util.Logger;
import com.galdarix.staff.client.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.talleren.baselibrary.R;
import org.talleren.combine9bitmap.BitmapUtil;

public class MyCrowdListFragment extends BaseFragment {
    private static final String TAG = "MyCrowdListFragment:";
    CrowdListAdapter crowdListAdapter = null;
    EditText searchUser;
    ListView crowdList;
    private SocialApi socialApi;
    private EntityDB entityDB;
    /**
     * xUtils loader whose disk cache getBitmapFromUrl reads and whose display call fetches avatars
     * that are not cached; it stays null until onActivityCreated.
     */
    private BitmapUtils bitmapUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的群聊");
        setHasOptionsMenu(true);
        // Created here because getGroupData, run from onActivityCreated, calls pullAllCrowdList on
        // it.
        socialApi = new SocialApi(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_crowd_list, null);
        searchUser = (EditText) rootView.findViewById(R.id.search_user);
        crowdList = (ListView) rootView.findViewById(R.id.crowd_list);
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard each time the fragment resumes; any exception is printed and
        // resuming carries on.
        try{
            getBaseActivity().hideSoft(searchUser.getWindowToken());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        entityDB = EntityDB.getInstance(getActivity());
        bitmapUtil  = new BitmapUtils(getActivity());
        // The adapter must be attached before getGroupData, because the request's onEnd appends to
        // crowdListAdapter; the watcher is added last, once the adapter it filters exists.
        crowdListAdapter = new CrowdListAdapter(getActivity());
        crowdList.setAdapter(crowdListAdapter);
        getGroupData();
        searchUser.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change runs the adapter's filter again with the whole box text, and
                // getView reads the same text to colour the match.
                crowdListAdapter.getFilter().filter(s.toString());
            }
        });

    }


    /**
     * 获取所有群列表并显示。
     */
    private void getGroupData() {
        // Whichever of the three callbacks runs closes this progress dialog, and each of them also
        // hides the keyboard.
        getBaseActivity().startMaterialProgressDialog();
        socialApi.pullAllCrowdList(getBaseActivity().getUid(), new GetAllGroupsInfo(entityDB) {
            @Override
            public void onEnd(List<CrowdItem> crowdList) {
                // Items are appended to whatever the adapter already holds, with the managed
                // groups first.
                crowdListAdapter.addAll(resetListDataGroupName(crowdList));
                getBaseActivity().stopMaterialProgressDialog();
                getBaseActivity().hideSoft(searchUser.getWindowToken());
            }

            @Override
            public void onDataError(int errorCode, String errorMsg, String content) {
                // On a data or HTTP error the message is shown as a toast and the list is left as
                // it was.
                getBaseActivity().showToastInfo(errorMsg);
                getBaseActivity().stopMaterialProgressDialog();
                getBaseActivity().hideSoft(searchUser.getWindowToken());
            }

            @Override
            public void onRequestFailure(int httpErrorCode, String httpErrorMsg) {
                getBaseActivity().showToastInfo(httpErrorMsg);
                getBaseActivity().stopMaterialProgressDialog();
                getBaseActivity().hideSoft(searchUser.getWindowToken());
            }
        });
    }

    /**
     * Returns a new list holding the same items, the groups I manage first, each block in the
     * given order; an empty input gives an empty list.
     */
    private List<CrowdItem> resetListDataGroupName(List<CrowdItem> crowdList) {
        List<CrowdItem> resetData = new ArrayList<>();
        int managed = 0;
        for (CrowdItem group : crowdList) {
            // Managed groups go in at the running index and the others at the end, so both blocks
            // keep their order: [X, A(mine), Y, B(mine)] becomes [A, B, X, Y].
            if (group.cid == getBaseActivity().getUid()) resetData.add(managed++, group);
            else resetData.add(group);
        }
        return resetData;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item opens group creation; the super result is still returned.
        if (item.getItemId() == R.id.add) {
            startActivity(new Intent(getActivity(), CreateOrUpdateGroupActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds CrowdItem rows over a list that starts empty; rows arrive through addAll, and
     * getFilter is not overridden here, so it comes from CrowdArrayAdapter or its parents.
     */
    public class CrowdListAdapter extends CrowdArrayAdapter<CrowdItem> {
        public CrowdListAdapter(Context context) {
            super(context, 0, new ArrayList<CrowdItem>());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // A new row starts with its header hidden; the header rule below then decides whether
            // it shows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_crowd, parent, false);
                vh = new ViewHolder(convertView);
                vh.itemExtraIntro.setVisibility(View.GONE);
                convertView.setTag(vh);
            } else {
                // A recycled row is cleared first, since the name is set only when non-null, so a
                // row without a name does not keep the previous row's name or picture.
                vh = (ViewHolder) convertView.getTag();
                vh.crowdAvatar.setImageBitmap(null);
                vh.crowdName.setText(null);
                vh.itemExtraIntro.setVisibility(View.GONE);
            }


            // Matching ignores case: for the name "Dev Team" and the box text "team", indexOf
            // gives 4 and characters 4 to 8 are drawn red; when nothing matches, the name stays
            // plain.
            if (getItem(position).name != null) {
                SpannableString name = new SpannableString(getItem(position).name);
                int start = getItem(position).name.
                        toLowerCase().indexOf(searchUser.getText().toString().toLowerCase());
                if (start > -1) {
                    int end = start + searchUser.getText().toString().length();
                    name.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                vh.crowdName.setText(name);
            }

            // With no img URL the avatar is composed by ChatUtils.combine9BitmapAndPost from the
            // group id; otherwise the URL is loaded through GlideImageFacade.
            if(TextUtils.isEmpty(getItem(position).img)) {
                ChatUtils.combine9BitmapAndPost(getBaseActivity(), getItem(position).id, vh.crowdAvatar);
            } else{
                GlideImageFacade.loadAvatar(vh.crowdAvatar, getItem(position).img);
            }

            // True when the group's cid equals the current uid, the same test
            // resetListDataGroupName uses to put these groups first.
            boolean IamAdmin = getItem(position).cid == getCurUid() ? true : false;
            // The header shows on the first row and wherever the previous row belongs to the other
            // block; the middle test compares the two booleans. For [A(mine), B(mine), C] the
            // headers appear on rows 0 and 2.
            if(position == 0) {
                vh.itemExtraIntro.setVisibility(View.VISIBLE);
            }else if(getItem(position-1).cid == getCurUid() == IamAdmin){
                vh.itemExtraIntro.setVisibility(View.GONE);
            } else {
                vh.itemExtraIntro.setVisibility(View.VISIBLE);
            }

            // The header is labelled as managed groups for rows where the user is the cid, and as
            // joined groups otherwise.
            if (IamAdmin)
                vh.itemExtraIntro.setText("我管理的群");
            else
                vh.itemExtraIntro.setText("我加入的群");


            // The listener is set again on every bind, so a recycled row opens the group at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), GroupChatActivity.class).putExtra("groupId", getItem(position).id));
                }
            });
            return convertView;

        }

        public int getCurUid() {
            return getBaseActivity().getUid();
        }

        /**
         * On API 11 and above the inherited addAll is used; below that, each item is added while
         * holding the adapter's lock. Either way, notifyDataSetChanged then redraws the list.
         */
        public void addAll(List<CrowdItem> items) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                super.addAll(items);
            } else {
                synchronized (this) {
                    for (CrowdItem item : items) {
                        add(item);
                    }
                }
            }
            notifyDataSetChanged();
        }

        class ViewHolder {
            public ViewHolder(View view) {
                itemExtraIntro = (TextView) view.findViewById(R.id.item_extra_intro);
                crowdAvatar = (ImageView) view.findViewById(R.id.crowd_avatar);
                crowdName = (TextView) view.findViewById(R.id.crowd_name);
            }

            public TextView itemExtraIntro;
            public ImageView crowdAvatar;
            public TextView crowdName;
        }
    }

    /**
     * Builds the avatar from members stored locally. If none are stored, it pulls them from the
     * server with a GetAllGroupMembers given entityDB and groupId, and builds the avatar once
     * onEnd delivers them.
     */
    private void getCombine9Second(int groupId, final String groupAvatarName, final ImageView mImageView) {
        List<GroupUserInfoEntity> members = entityDB.getAllGroupUserInfo(groupId);
        Logger.d("getCombine9Second", "group member:" + members.toString());

        if (members.size() > 0) {
            List<Bitmap> memberBitmaps = getBitmapFromUrl(members);
            Log.i("TAG", getBaseActivity() == null ? "context null" : "context not null");
            getCombine9(memberBitmaps, groupAvatarName, mImageView);
        } else {
            SocialApi.getInstance(getActivity()).pullCrowdUserListByGid(groupId, new GetAllGroupMembers(entityDB, groupId) {
                @Override
                public void onEnd(List<GroupUserInfoEntity> members) {
                    List<Bitmap> memberBitmaps = getBitmapFromUrl(members);
                    Log.i("TAG", getBaseActivity() == null ? "context null" : "context not null");
                    getCombine9(memberBitmaps, groupAvatarName, mImageView);
                }
            });
        }
    }

    /**
     * Uses the saved combined image when a record exists for the current user id and this name and
     * its file still yields a drawable; otherwise it combines the member bitmaps again.
     */
    private void getCombine9(List<Bitmap> memberBitmaps, final String groupAvatarName, final ImageView mImageView) {
        CombineGroupAvatar groupAvatar = entityDB.getCombineGroupAvatar(SharePreferenceUtil.getInstance(getBaseActivity()).getId(), groupAvatarName);
        if (groupAvatar == null) {
            combine9(memberBitmaps, groupAvatarName, mImageView);
        } else {
            Drawable drawable = BitmapUtil.getScaleDraw(BitmapUtil.getCombine9FilePath(groupAvatarName), getBaseActivity());
            if (drawable != null)
                mImageView.setImageDrawable(drawable);
            else {
                combine9(memberBitmaps, groupAvatarName, mImageView);
            }
        }
    }

    /**
     * Utils.getCombine9 combines and shows the image, then a record pointing at the combine9 file
     * path is saved. If it throws IOException, the trace is printed and no record is saved, so the
     * next call combines again.
     */
    private void combine9(List<Bitmap> memberBitmaps, String groupAvatarName, ImageView mImageView) {
        try {
            Utils.getCombine9(getBaseActivity(), getBaseActivity().getResources(), groupAvatarName, memberBitmaps, mImageView);
            entityDB.saveCombineGroupAvatar(SharePreferenceUtil.getInstance(getBaseActivity()).getId(), groupAvatarName, BitmapUtil.getCombine9FilePath(groupAvatarName), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取群头像，如果保存过则去取出这个图片；
     * 否则执行存储和下载的操作；
     *
     * @param groupId 群id
     */
    private void getCombine9First(int groupId, ImageView mImageView) {
        // For group 42 the name is group_avatar_42 and the file is group_avatar_42.png under
        // Asst/cache on external storage; a missing or unreadable file hands the work to
        // getCombine9Second.
        String groupAvatarName = "group_avatar_" + String.valueOf(groupId);
        String groupBitmapPath = Environment.getExternalStorageDirectory().getPath() + "/Asst/cache/" + groupAvatarName + ".png";
        Bitmap bitmap = BitmapFactory.decodeFile(groupBitmapPath);
        if (bitmap == null)
            getCombine9Second(groupId, groupAvatarName, mImageView);
        else {
            Logger.d("ChatUtils", "bitmap already save");
            mImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Collects member avatar bitmaps for the combined image and stops once nine are in the list
     * when the next member is reached. Members with no avatar URL are skipped, and so are cached
     * files that fail to decode.
     */
    private List<Bitmap> getBitmapFromUrl(List<GroupUserInfoEntity> members) {
        final List<Bitmap> bitmaps = new ArrayList<>();
        //未缓存的头像异步加载，加载完成后才加入列表
        for (GroupUserInfoEntity member : members) {
            if (bitmaps.size() >= 9) {
                break;
            }
            if (!TextUtils.isEmpty(member.getAvatar())) {
                File file = bitmapUtil.getBitmapFileFromDiskCache(member.getAvatar());
                if (file != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {//防止会有崩溃的地方，加上这个
                        bitmaps.add(bitmap);
                    }
                } else {
                    // When the avatar is not in the disk cache, display loads it into a throwaway
                    // ImageView. The callback adds the bitmap possibly after this method has
                    // returned, so the caller's list can grow later, and it then tells the adapter
                    // to redraw.
                    bitmapUtil.display(new ImageView(getActivity()),
                            member.getAvatar(), new DefaultBitmapLoadCallBack<ImageView>() {
                                @Override
                                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                    super.onLoadCompleted(container, uri, bitmap, config, from);
                                    bitmaps.add(bitmap);
                                    crowdListAdapter.notifyDataSetChanged();
                                }
                            });
                }

            }
        }
        return bitmaps;
    }
}
