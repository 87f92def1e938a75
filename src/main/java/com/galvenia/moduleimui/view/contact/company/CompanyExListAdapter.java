/*
 * Shows a company directory as a single expandable group: the group header is a horizontally
 * scrolling breadcrumb of parent groups, and the children are sub-groups, then people, then an
 * optional "load more" row. Every row reads from one shared GroupInfo, which resetDS swaps out
 * before the list is told to redraw. Taps do not change the view directly: they post events
 * (group, user, title, load-more, selection) for other code to handle. The type mode set at
 * construction decides behaviour: mode 2 shows selection boxes, and mode 3 reports user taps as
 * events instead of opening a profile.
 */
package com.galvenia.moduleimui.view.contact.company;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.DoubleClickHelper;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.CompanyGroup;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.ClickCompanyGroupEvent;
import com.galvenia.moduleimui.event.ClickCompanyTitleEvent;
import com.galvenia.moduleimui.event.ClickCompanyUserEvent;
import com.galvenia.moduleimui.event.CompanySelectEvent;
import com.galvenia.moduleimui.event.LoadMoreEvent;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CompanyExListAdapter extends BaseExpandableListAdapter {

	private GroupInfo groupInfo;
	private Context context;
	/**
	 * Display mode shared by all rows. Compared against 2 (selection boxes) and 3 (user taps
	 * become events); any other value opens the friend profile and hides the boxes.
	 */
	private int type;
	private static final int ITEM_GROUP_TYPE = 0;
	private static final int ITEM_USER_TYPE = 1;
	private static final int ITEM_LOAD_TYPE = 2;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
	 * breadcrumb scroll it posts runs on that thread.
	 */
	private Handler handler = new Handler();

	public CompanyExListAdapter(Context context, GroupInfo groupInfo, int type) {
		this.context = context;
		this.groupInfo = groupInfo;
		this.type = type;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Once everything is loaded the trailing load-more row is dropped, so getChildType never
		// reaches ITEM_LOAD_TYPE.
		if (groupInfo.isLoaded()) {
			return groupInfo.groupMemberListSize();
		} else {
			// extra row for the "load more" item
			return groupInfo.groupMemberListSize() + 1;
		}
	}

	@Override
	public View getChildView(final int groupIndex, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// This local type is the row kind and hides the mode field, so the mode is read as
		// this.type below.
		int type = getChildType(groupIndex, childPosition);
		if (type == ITEM_GROUP_TYPE) {
			GroupViewHold hold;
			if (convertView == null) {
				hold = new GroupViewHold();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_company_group, null, false);
				AutoUtils.auto(convertView);
				hold.init(convertView);
				convertView.setTag(hold);
			} else {
				hold = (GroupViewHold) convertView.getTag();
			}

			// Sub-groups fill the first getGroupList().size() child positions, so childPosition
			// indexes that list directly.
			boolean lastIndex = (childPosition == groupInfo.getGroupList().size() - 1) ? true : false;
			final CompanyGroup companyGroup = groupInfo.getGroupList().get(childPosition);
			hold.initView(companyGroup, lastIndex, this.type);

			// The listener is wrapped by DoubleClickHelper and captures this row's group, so the
			// posted event carries the group shown at bind time.
			DoubleClickHelper.click(convertView, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickCompanyGroupEvent.post(new ClickCompanyGroupEvent(groupIndex, companyGroup));
				}
			});

		} else if (type == ITEM_USER_TYPE) {
			// People follow the sub-groups, so the friend index is the child position minus the
			// sub-group count; with 3 sub-groups, child 4 maps to friend 1.
			int i = childPosition - groupInfo.getGroupList().size();
			UserViewHold hold;
			if (convertView == null) {
				hold = new UserViewHold();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_company_user, null, false);
				AutoUtils.auto(convertView);
				hold.init(convertView);
				convertView.setTag(hold);
			} else {
				hold = (UserViewHold) convertView.getTag();
			}

			boolean lastIndex = (i == groupInfo.getFriendList().size() - 1) ? true : false;
			final Friend friend = groupInfo.getFriendList().get(i);
			hold.initView(friend, lastIndex, this.type);
			DoubleClickHelper.click(convertView, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping your own entry, matched by telephone, opens your own info screen
					// instead of the friend path; the Activity casts require the adapter's context
					// to be an Activity.
					if (!friend.getToTelephone().equals(ModuleIMManager.imUserConfig.loginUser.getTelephone())) {
						// In mode 3 the tap only posts an event carrying the friend; otherwise the
						// friend is passed as a Serializable under "data" to the friend-info
						// screen.
						if (CompanyExListAdapter.this.type == 3) {
							ClickCompanyUserEvent.post(new ClickCompanyUserEvent(friend));
						} else {
							Bundle bundle = new Bundle();
							bundle.putSerializable("data", friend);
							ModuleIMUIManager.imViewTransferService.transferToFriendInfoView((Activity) context, bundle);
						}
					} else {
						if (UIRouterManager.userViewTransferService != null) {
							UIRouterManager.userViewTransferService.transferToInfoView((Activity) context);
						}
					}
				}
			});
		} else if (type == ITEM_LOAD_TYPE) {
			// The load row has no holder; the click listener is set again on every bind, so a
			// reused view always posts the current groupInfo.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_company_load, null);
			}
			TextView loadTV = (TextView) convertView.findViewById(R.id.loadTv);
			loadTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LoadMoreEvent.post(new LoadMoreEvent(groupInfo));
				}
			});
		}
		return convertView;
	}

	@Override
	public int getChildTypeCount() {
		// Must cover all three row kinds, 0 to 2, that getChildType returns, so recycled views are
		// only handed back to rows of the same kind.
		return 3;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Positions below the sub-group count are groups, those below groupMemberListSize are
		// people, and anything beyond is the load-more row.
		if (childPosition < groupInfo.getGroupList().size()) {
			return ITEM_GROUP_TYPE;
		} else if (childPosition < groupInfo.groupMemberListSize()) {
			return ITEM_USER_TYPE;
		} else {
			return ITEM_LOAD_TYPE;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// There is always exactly one group, the breadcrumb header; getGroup and the ids are not
		// used to find rows.
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A fresh header is inflated on every call and convertView is ignored, because the crumbs
		// below are added with addView and would pile up on a reused view.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_company_title, null, false);
		LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_title);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_company_title);
		final HorizontalScrollView horizontal_sv = (HorizontalScrollView) convertView
				.findViewById(R.id.horizontal_sv);
		int parentGroupListSize = groupInfo.parentGroupListSize();
		final List<CompanyGroup> parentGroups = groupInfo.getParentGroupList();
		if (parentGroupListSize != 0) {
			// The first parent group fills the fixed title view; each later parent gets an arrow
			// and its own TextView added to the layout.
			CompanyGroup companyGroup = parentGroups.get(0);
			tv_title.setText(companyGroup.getName());
			tv_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickCompanyTitleEvent.post(new ClickCompanyTitleEvent(groupPosition, parentGroups.get(0)));
				}
			});
			for (int i = 1; i < parentGroupListSize; i++) {
				final CompanyGroup companyGroup1 = parentGroups.get(i);
				ImageView arrowIV = new ImageView(context);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				arrowIV.setLayoutParams(params1);
				arrowIV.setImageResource(R.drawable.icon_company_arrow);

				TextView titleTV = new TextView(context);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				titleTV.setLayoutParams(params2);
				titleTV.setText(companyGroup1.getName());
				titleTV.setTextColor(context.getResources().getColor(R.color.company_title_gray));
				// Text size and padding are given in raw pixels and then passed through
				// AutoUtils.auto like the inflated rows.
				titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34);
				titleTV.setPadding(14, 0, 14, 0);
				titleTV.setHorizontallyScrolling(true);

				AutoUtils.auto(titleTV);
				linearLayout.addView(arrowIV);
				linearLayout.addView(titleTV);
				// Coloring: every crumb but the last uses the main color and the last is gray;
				// with parents A, B and C, B is main-colored and C is gray.
				if(i == parentGroupListSize - 1){
					titleTV.setTextColor(context.getResources().getColor(R.color.company_title_gray));
				}else {
					titleTV.setTextColor(context.getResources().getColor(R.color.mjt_main_colors));
				}
				titleTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClickCompanyTitleEvent.post(new ClickCompanyTitleEvent(groupPosition, companyGroup1));
					}
				});
			}

			// The first title is shown deep when it is the only crumb and therefore the current
			// group, otherwise main-colored like the other clickable ancestors.
			if (parentGroupListSize == 1) {
				tv_title.setTextColor(context.getResources().getColor(R.color.company_title_deep));
			} else {
				tv_title.setTextColor(context.getResources().getColor(R.color.mjt_main_colors));
			}

			// scroll the breadcrumb to its last entry once laid out
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					horizontal_sv.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			}, 100);

		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable; their clicks are handled by the listeners set on each
		// row.
		return false;
	}

	/**
	 * Replaces the shared data and redraws, so counts, row kinds and breadcrumb all switch to the
	 * new GroupInfo together.
	 */
	public void resetDS(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
		notifyDataSetChanged();
	}

	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	private static class GroupViewHold {

		private TextView tv_group_name;
		private TextView tv_group_size;
		private ImageView iv_choose;

		public void init(View convertView) {
			tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			tv_group_size = (TextView) convertView.findViewById(R.id.tv_group_size);
			iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
		}

		public void initView(final CompanyGroup companyGroup, boolean lastIndex, int type) {
			tv_group_name.setText(companyGroup.getName());
			// The member count is filled in but the view is then made INVISIBLE, keeping its space
			// without showing it.
			tv_group_size.setText("(" + companyGroup.getPeople_num() + ")");
			tv_group_size.setVisibility(View.INVISIBLE);

			if (type == 2) {
				iv_choose.setVisibility(View.VISIBLE);
			} else {
				iv_choose.setVisibility(View.GONE);
			}

			// The box state comes from the model's selected flag, so a recycled row shows the
			// state of the group now bound, not the previous one.
			if (companyGroup.isSelected()) {
				iv_choose.setSelected(true);
			} else {
				iv_choose.setSelected(false);
			}

			// Toggling flips both the image state and the model flag before posting, so the event
			// and the stored flag agree; the event carries the group and a null friend.
			iv_choose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (iv_choose.isSelected()) {
						iv_choose.setSelected(false);
						companyGroup.setSelected(false);
					} else {
						iv_choose.setSelected(true);
						companyGroup.setSelected(true);
					}
					CompanySelectEvent.psot(new CompanySelectEvent(iv_choose.isSelected(), companyGroup, null));
				}
			});

		}
	}

	private static class UserViewHold {

		CircleImageView iv_head;
		TextView tv_user_name;
		private ImageView iv_choose;

		public void init(View convertView) {
			iv_head = (CircleImageView) convertView.findViewById(R.id.iv_head);
			tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
		}

		public void initView(final Friend friend, boolean lastIndex, int type) {
			LocalContact localContact = LocalContactDao.getInstance().getLocalContactsFromPhone(friend.getToTelephone());

			// The unknown-user label is used only when the friend is hidden (value 1), has no
			// local contact for that telephone, and the display name is just the telephone.
			if (friend.getHidden() == 1 && localContact == null
					&& friend.getShowName().equals(friend.getToTelephone())) {
				tv_user_name.setText(R.string.unknown_user);
			} else {
				tv_user_name.setText(friend.getShowName());
			}

			// The fallback avatar is built from the short form of the display name and is used
			// both as placeholder and as error image while the icon loads by user id and domain.
			Drawable headDrawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friend.getShowName()));
			ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, friend.getUserId(),
					friend.getDomain(), false, headDrawable, headDrawable, iv_head);

			if (type == 2) {
				// In selection mode your own entry gets an INVISIBLE box, which keeps row
				// alignment; other people get a visible box only with status 2, 5 or 6 and when
				// isExist is false.
				if (friend.getUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
					iv_choose.setVisibility(View.INVISIBLE);
				} else {
					if (friend.getStatus() == 2 || friend.getStatus() == 5 || friend.getStatus() == 6) {
						if (friend.isExist()) {
							iv_choose.setVisibility(View.INVISIBLE);
						} else {
							iv_choose.setVisibility(View.VISIBLE);
						}
					}else{
						iv_choose.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				// Outside selection mode the box is GONE, so it takes no space.
				iv_choose.setVisibility(View.GONE);
			}

			if (friend.isChecked()) {
				iv_choose.setSelected(true);
			} else {
				iv_choose.setSelected(false);
			}

			// Mirrors the group toggle: the friend's checked flag follows the box, and the event
			// carries the friend with a null group.
			iv_choose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (iv_choose.isSelected()) {
						iv_choose.setSelected(false);
						friend.setChecked(false);
					} else {
						iv_choose.setSelected(true);
						friend.setChecked(true);
					}
					CompanySelectEvent.psot(new CompanySelectEvent(iv_choose.isSelected(), null, friend));
				}
			});

		}
	}
}
