/*
 * Shows a fixed warning dialog chosen by the searchType parameter. Three codes are recognised, two
 * of them with the same text, and any other code shows nothing.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;

import java.awt.event.ActionEvent;

public class SearchAction extends CommonAction {

    private String searchType = null;

    public void actionPerformed(ActionEvent e) {
        searchType = this.getParameter("searchType").toString();

        // The codes are compared ignoring case and are all different, so at most one of the three
        // blocks runs per event.
        if (searchType.equalsIgnoreCase("401002001001001")){
            try{
                new MessageBox("      没有连接数据库  ！", 2, 1).show();
            }catch(Exception err){
                // A failure to show the dialog is printed, and the handler returns early.
                System.out.println("com.milatec.untax.action.SearchAction: " + err.toString());
                return;
            }
        }

        if(searchType.equalsIgnoreCase("401002001001003")){
            try{
                new MessageBox("      请选择要删除的数据  ！", 2, 1).show();
            }catch(Exception err){
                System.out.println("com.milatec.untax.action.SearchAction: " + err.toString());
                return;
            }
        }

        if (searchType.equalsIgnoreCase("401002001002001")){
            try{
                new MessageBox("      没有连接数据库  ！", 2, 1).show();
            }catch(Exception err){
                System.out.println("com.milatec.untax.action.SearchAction: " + err.toString());
                return;
            }
        }
    }

}
