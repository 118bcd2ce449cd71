/*
 * Builds a three-row input panel for choosing an account by name and showing its account number
 * and bank. The name field is a tree-assisted lookup filtered by account type plus an optional
 * extra condition. When a name is picked, valueChanged copies the matching account number and bank
 * name from the selected record into the two read-only text fields. The getters for the three
 * values read the controls directly and return an empty string when a control holds no value.
 */
package com.milatec.untax.incomepay.ui;

import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.util.RefValueChange;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * <p>
 * Title: 账户名称、账号、开户银行信息录入部分。
 * </p>
 * <p>
 * Description: 采用 GridBagLayout 布局
 * </p>
 */
public class PAAccountCommonPanel extends JPanel {
    private final static String JTextField = null;
    private SpringLayout springLayout;

    public FTreeAssistInput txtAccountName; // 户名称
    private FTextField txtAccountNO; // 账号

    private FTextField txtBankName; // 开户银行

    private String accountName;

    private String accountNO;

    private String bankName;

    private String sql = "";
    private String addSql = "";

    private HashMap hm;

    public PAAccountCommonPanel(String asSQL, String asSource) {
        init(asSQL, asSource);
    }

    public void init(String asSQL, String asSource) {
        GridBagLayout grid = new GridBagLayout();
        this.setLayout(grid);
        // The account type is kept so that reloadDate can rebuild the same filter later.
        sql = asSQL;
        txtAccountName = new FTreeAssistInput();
        txtAccountName.setSource(asSource);
        txtAccountName.setId("account_name");
        txtAccountName.setIsSetValueByExistingData(false);
        // addSql is still empty here, so a condition set with setAddSql only reaches the lookup
        // after reloadDate is called. Example: asSQL "2" gives the filter and account_type='2'.
        txtAccountName.setSearchCondition(" and account_type='" + asSQL + "'"
                + addSql);
        txtAccountName.addValueChangeListener(new RefValueChange(this));
        txtAccountName.setPreferredSize(new Dimension(260, 20));
        txtAccountName.setEditable(false);
        txtAccountNO = new FTextField();
        txtAccountNO.setPreferredSize(new Dimension(260, 20));
        // The number and bank fields are read-only and are filled from the chosen account in
        // valueChanged.
        txtAccountNO.setEditable(false);
        txtBankName = new FTextField();
        txtBankName.setPreferredSize(new Dimension(260, 20));
        txtBankName.setEditable(false);
        GridBagConstraints con = new GridBagConstraints();
        con.gridx = 0;
        con.gridy = 0;

        con.insets = new Insets(2, 1, 1, 0);
        this.add(txtAccountName, con);

        // gridx is set to 1 and then back to 0 before any add, so all three controls stack in
        // column 0 on rows 0, 1 and 2. Only the new insets, with a right inset of 1, carry over to
        // the second and third rows.
        con.gridx = 1;
        con.insets = new Insets(2, 1, 1, 1);
        con.gridx = 0;
        con.gridy = 1;
        this.add(txtAccountNO, con);

        con.gridy = 2;
        this.add(txtBankName, con);

    }

    /**
     * Reapplies the account-type filter with the current addSql; call it after setAddSql for a new
     * condition to take effect.
     */
    public void reloadDate() {
        txtAccountName.setSearchCondition(" and account_type='" + sql + "'"
                + addSql);
    }

    public String getAccountNameTitle() {
        return getTxtAccountName().getTitle();
    }

    public void setAccountNameTitle(String accountNameTitle) {
        getTxtAccountName().setTitle(accountNameTitle);
    }

    public String getAccountNOTitle() {
        return getTxtAccountNO().getTitle();
    }

    public void setAccountNOTitle(String accountNOTitle) {
        getTxtAccountNO().setTitle(accountNOTitle);
    }

    public String getBankNameTitle() {
        return getTxtBankName().getTitle();
    }

    public void setBankNameTitle(String bankNameTitle) {
        getTxtBankName().setTitle(bankNameTitle);
    }

    public FTreeAssistInput getTxtAccountName() {
        return txtAccountName;
    }

    public void setTxtAccountName(FTreeAssistInput txtAccountName) {
        this.txtAccountName = txtAccountName;
    }

    public FTextField getTxtAccountNO() {
        return txtAccountNO;
    }

    public void setTxtAccountNO(FTextField txtAccountNO) {
        this.txtAccountNO = txtAccountNO;
    }

    public FTextField getTxtBankName() {
        return txtBankName;
    }

    public void setTxtBankName(FTextField txtBankName) {
        this.txtBankName = txtBankName;
    }

    /**
     * Reads the lookup control's current value rather than the accountName field, which
     * setAccountName writes but no getter reads; a null value becomes an empty string.
     */
    public String getAccountName() {
        if (getTxtAccountName().getValue() != null) {
            return getTxtAccountName().getValue().toString();
        } else {
            return "";
        }
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNO() {
        if (getTxtAccountNO().getValue() != null) {
            return getTxtAccountNO().getValue().toString();
        } else {
            return "";
        }
    }

    public void setAccountNO(String accountNO) {
        this.accountNO = accountNO;
    }

    public String getBankName() {
        if (getTxtBankName().getValue() != null) {
            return getTxtBankName().getValue().toString();
        } else {
            return "";
        }
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAddSql() {
        return addSql;
    }

    public void setAddSql(String addSql) {
        this.addSql = addSql;
    }

    /**
     * Handles a value change from one of the panel's controls. The source's id is read by
     * reflection through a public getId method; if that lookup or call fails, the error is logged
     * and nothing changes.
     */
    public void valueChanged(ValueChangeEvent e) {
        String ls_id = "";
        Method m;
        try {
            m = e.getSource().getClass().getMethod("getId", null);
            ls_id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        // 账户名称选择后带出账号和开户银行
        if (ls_id.equalsIgnoreCase("account_name")
                && txtAccountName.getSelectedData() != null) {
            hm = txtAccountName.getSelectedData();
            txtAccountNO.setValue(hm.get("account_no"));
            txtBankName.setValue(hm.get("bank_name"));
        }
    }

}
