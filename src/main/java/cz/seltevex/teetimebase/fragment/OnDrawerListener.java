/*
 * Contract through which callers open, close and lock a navigation drawer, report a chosen menu
 * item and fetch the drawer menu.
 */
package cz.seltevex.teetimebase.fragment;

import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.DrawerMenuItem;

public interface OnDrawerListener {
    public void openDrawer();

    public void closeDrawer();

    public void onDrawerItemSelected(DrawerMenuItem item);

    public void lock();

    public DrawerMenu getDrawerMenu();
}
