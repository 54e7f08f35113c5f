/*
 * A drawer entry that adds to the library's primary item a menu TYPE, the fragment to open, label,
 * icon and title ids, and a flag that dims the row while no user is logged in. The getInstance
 * factories build each entry by chaining the library's with calls. DrawerMenu stores the entries,
 * and the host later asks one for its fragment and title. The fragment is transient, so it does
 * not survive serialization.
 */
package cz.seltevex.teetimebase.model;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.fragment.LoginFragment;

import java.io.Serializable;

public class DrawerMenuItem extends PrimaryDrawerItem implements Serializable
{
	private DrawerMenu.TYPE menuType;

	private int menuTextId;

	private int drawableId;

	/**
	 * Transient, so after deserialization it is null, and getFragment then returns null for every
	 * type except LOGIN.
	 */
	private transient Fragment fragment;

	private boolean disableIfLogout = false;
	private int titleId;
	private Integer resultTag;
	/**
	 * Stays NORMAL unless the MenuItemType factory sets it.
	 */
	private MenuItemType itemType = MenuItemType.NORMAL;

	public DrawerMenuItem()
	{
		super();
	}

	/**
	 * Delegates to the badge overload with no badge.
	 */
	public static DrawerMenuItem getInstance(DrawerMenu.TYPE type, boolean disableAfter, Fragment fragment, int menuText, int drawable)
	{
		return getInstance(type, disableAfter, fragment, menuText, drawable, null);
	}

	public static DrawerMenuItem getInstance(DrawerMenu.TYPE type, boolean disableAfter, Fragment fragment, int menuText, int drawable, String badge)
	{
		// The cast is needed because the library's with methods return a supertype, while the
		// object is still the DrawerMenuItem created here.
		DrawerMenuItem item = (DrawerMenuItem) new DrawerMenuItem().withType(type).withName(menuText).withIcon(drawable)
				.withSelectedIconColorRes(R.color.accent).withIconTintingEnabled(true);
		item.setDisableIfLogout(disableAfter);
		item.fragment = fragment;
		item.setStringId(menuText);
		item.setDrawableId(drawable);
		if (badge != null)
		{
			// A non-null badge is shown in white text on an orange background.
			item = (DrawerMenuItem) item.withBadge(badge).withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_orange_400));
		}
		return item;
	}

	/**
	 * Like the badge-less factory, but it also stores a title id that getTitleId prefers over the
	 * label; a call with three trailing int arguments resolves to this overload.
	 */
	public static DrawerMenuItem getInstance(DrawerMenu.TYPE type, boolean disableAfter, Fragment fragment, int menuText, int titleId, int drawable)
	{
		DrawerMenuItem item = (DrawerMenuItem) new DrawerMenuItem().withType(type).withName(menuText).withIcon(drawable)
				.withSelectedIconColorRes(R.color.accent).withIconTintingEnabled(true);
		item.setDisableIfLogout(disableAfter);
		item.fragment = fragment;
		item.setStringId(menuText);
		item.setDrawableId(drawable);
		item.setTitleId(titleId);
		return item;
	}
	
	/**
	 * Builds a label-only entry with no icon, fragment or menu TYPE; getFragment must not be
	 * called on it, because a switch on its null menuType throws NullPointerException.
	 */
	public static DrawerMenuItem getInstance(MenuItemType type, int menuText)
	{
		DrawerMenuItem item = (DrawerMenuItem) new DrawerMenuItem().withName(menuText);
		item.setItemType(type);
		item.setStringId(menuText);
		return item;
	}

	/**
	 * After the library binds the row, this sets half opacity when the flag is set and nobody is
	 * logged in, and full opacity otherwise, so a later bind after login brings the row back;
	 * setAlpha needs API 11, hence the version check.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPostBindView(IDrawerItem drawerItem, View view)
	{
		super.onPostBindView(drawerItem, view);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			view.setAlpha((disableIfLogout && !UserManager.isUserLogged(view.getContext())) ? .5f : 1f);
		}
	}
	
	public DrawerMenuItem withType(DrawerMenu.TYPE type)
	{
		this.menuType = type;
		return this;
	}

	/**
	 * LOGIN always gets a new LoginFragment; every other type returns the stored fragment.
	 */
	public Fragment getFragment()
	{
		switch (menuType)
		{
			case LOGIN:
				return new LoginFragment();
			default:
				return fragment;
		}
	}

	public Integer getResultTag()
	{
		return resultTag;
	}

	public void setResultTag(Integer resultTag)
	{
		this.resultTag = resultTag;
	}

	public DrawerMenu.TYPE getMenuType()
	{
		return menuType;
	}

	public void setType(DrawerMenu.TYPE type)
	{
		this.menuType = type;
	}

	
	public MenuItemType getItemType() {
		return itemType;
	}

	
	public void setItemType(MenuItemType itemType) {
		this.itemType = itemType;
	}

	public int getStringId()
	{
		return menuTextId;
	}

	public void setStringId(int stringId)
	{
		this.menuTextId = stringId;
	}

	public int getDrawableId()
	{
		return drawableId;
	}

	public void setDrawableId(int drawableId)
	{
		this.drawableId = drawableId;
	}

	public boolean isDisableIfLogout()
	{
		return disableIfLogout;
	}

	public void setDisableIfLogout(boolean disableIfLogout)
	{
		this.disableIfLogout = disableIfLogout;
	}

	/**
	 * Falls back to the label: an entry whose titleId is 0 returns menuTextId, while the GUIDE
	 * entries return R.string.courses.
	 */
	public int getTitleId()
	{
		return titleId == 0 ? menuTextId : titleId;
	}

	public void setTitleId(int titleId)
	{
		this.titleId = titleId;
	}
	
	public enum MenuItemType
	{
		NORMAL,PERSONAL,HEADER;
	}

}
