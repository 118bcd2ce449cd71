/*
 * Runs JDBC queries on the connection of the current Hibernate session and adds row counting,
 * Oracle rownum paging and row-to-object mapping to GeneralDAO. Paged queries pair boxUpSql with
 * boxUpParam. The first wraps the SQL with two trailing placeholders, and the second appends the
 * matching upper and lower row bounds after the caller's own values. Each query method opens a
 * session and binds values through setParams. It then maps every row either into an XMLData keyed
 * by lower-case column name or into a new bean through configProperties, and releases the session,
 * result set and statement in finally.
 */
package com.milatec.untax.common.dao;

import com.milatec.pf.gl.core.daosupport.DbUtil;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.common.bean.PayXMLData;
import com.milatec.untax.common.exception.BaseException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.hibernate.Session;

public class BaseDAO extends GeneralDAO {

    /**
     * Counts the rows the given query would return by wrapping it as a subquery. The total comes
     * back under the lower-case alias count_ as a String, which is then parsed to int.
     */
    public int loadRowsCount(String sqlStr) {

        StringBuffer sbSql = new StringBuffer();

        sbSql.append("select count(1) count_ from (");
        sbSql.append(sqlStr);
        sbSql.append(")");

        List list = findBySql(sbSql.toString());

        // A count query yields a single row, so the first element holds the total.
        Map map = (Map)list.get(0);

        String count = (String)map.get("count_");


        return Integer.parseInt(count);
    }

    /**
     * Same count with bind values; a null or empty array falls back to the version without
     * parameters.
     */
    public int loadRowsCount(String sqlStr, Object[] obj) {
        if(obj==null || obj.length<1){
            return loadRowsCount(sqlStr);
        }
        StringBuffer sbSql = new StringBuffer();

        sbSql.append("select count(1) count_ from (");
        sbSql.append(sqlStr);
        sbSql.append(")");

        List list = findBySql(sbSql.toString() , obj);

        Map map = (Map)list.get(0);

        String count = (String)map.get("count_");

        return Integer.parseInt(count);
    }

    /**
     * Returns the caller's values followed by the two row bounds that boxUpSql's placeholders
     * expect, upper bound first. Example: page 3 with 20 rows per page gives "60" and "40", which
     * selects rows 41 to 60. A current page of 0 counts as page 1, and a null page setting means
     * page 1 of 10000 rows.
     */
    public static Object[] boxUpParam(Object[] param, FPaginationDTO PageSet) {
        Object[] returnParam = null;
        int Currpage = 1;
        if (PageSet != null )
        {
            Currpage = PageSet.getCurrpage() == 0 ? 1 : PageSet.getCurrpage();
        }

        if (param == null)
        {
            if (PageSet == null)
            {
                PageSet = new FPaginationDTO();
                PageSet.setCurrpage(1);
                PageSet.setPagecount(10000);
            }
            // With no caller values, the result holds just the two bounds as Strings.
            returnParam = new String[2];
            returnParam[0] = String.valueOf(Currpage * PageSet.getPagecount());
            returnParam[1] = String.valueOf((Currpage - 1) * PageSet.getPagecount());
        }
        else
        {
            // The bounds go last because boxUpSql places its placeholders after every placeholder
            // of the inner query.
            returnParam = new Object[param.length + 2];
            if (PageSet == null)
            {
                PageSet = new FPaginationDTO();
                PageSet.setCurrpage(1);
                PageSet.setPagecount(10000);
            }
            System.arraycopy(param, 0, returnParam, 0, param.length);
            returnParam[param.length] = String.valueOf(Currpage * PageSet.getPagecount());
            returnParam[param.length + 1] = String.valueOf((Currpage - 1) * PageSet.getPagecount());
        }

        return returnParam;
    }

    /**
     * Wraps a query for paging. The inner select numbers rows with rownum as rownum_, and the
     * outer select keeps rows with rownum_ above the lower bound and up to the upper bound. The
     * two ? must be bound last, upper then lower, as boxUpParam arranges.
     */
    public static String boxUpSql(String sqlStr) {
        StringBuffer sbSql = new StringBuffer();

        sbSql.append("select * from ( select row_.*, rownum rownum_ from ( ");

        sbSql.append(sqlStr);

        sbSql.append(" ) row_ where rownum <= ?) where rownum_ > ?");

        return sbSql.toString();
    }

    public List findBySqlDto(String arg0, Object clazz){
        return new ArrayList();
    }

    /**
     * 按sql及参数查询数据.
     * @param sql
     * @param param
     * @return 数组中包含的是XMLData
     */
    public List findBySqlWithSpecialNum(String sql, Object[] param) {
        // Runs the query straight over the session's JDBC connection, so each row becomes an
        // XMLData built by getHashMapByResultset, where a null NUMERIC value reads as "0".
        List xmlList= new ArrayList();
        Session session = this.getSession();
        Connection conn = session.connection();

        PreparedStatement ps = null;
        ResultSet rs= null;

        try {
            ps = conn.prepareStatement(sql);
            setParams(ps, param);

            rs = ps.executeQuery();
            while (rs.next()) {
                XMLData hm = getHashMapByResultset(rs);
                xmlList.add(hm);
            }
        }catch (SQLException ex) {
            // SQL failures are printed and rethrown as BaseException, keeping the cause.
            ex.printStackTrace();
            throw new BaseException(ex.getMessage(), ex);
        } finally {
            // Runs on success and failure alike, so the session, result set and statement are
            // released either way.
            closeSession(session);
            DbUtil.closeResultSet(rs);
            DbUtil.closeStatement(ps);
        }

        return xmlList;
    }
    /**
     * Builds one XMLData per row keyed by lower-case column name, walking the columns from last to
     * first. NUMERIC columns are read as BigDecimal, and a null becomes the string "0". Other
     * types keep getString's value, so a null VARCHAR stays null. Example: AMOUNT null gives
     * amount="0", and NAME null gives name=null.
     */
    protected XMLData getHashMapByResultset(ResultSet rs) {
        XMLData hm = new XMLData();
        try {
          ResultSetMetaData rsMeta = rs.getMetaData();
          String sColumName = null;
          String value = null;
          int i = rsMeta.getColumnCount();
          BigDecimal aa = null;
          for (; i > 0; i--) {
            int columnType = rsMeta.getColumnType(i);

            sColumName = rsMeta.getColumnName(i);
            sColumName =sColumName.toLowerCase();
            if (columnType == Types.NUMERIC) {
              aa = rs.getBigDecimal(sColumName);
              // 数值为空时按0处理
              value = aa != null ?String.valueOf(aa) : "0";
            }else {
              // Values are read by name, so when two columns share a name, the first matching
              // column's value is returned for both.
              value = rs.getString(sColumName);
            }

            hm.put(sColumName, value);
          }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new BaseException(e.getMessage(), e);
        }
        return hm;
    }

    /**
     * 功能:查询符合sql要求的所有数据.
     *
     * (1)返回的结果所存放的是obj的类型.
     * (2)查询出来的字段 必须与obj的属性字段 相符合.
     * (3)obj中的属性可以为BigDecimal
     *
     * @param sql
     * @param obj
     * @return
     */
    public List findBySql(String sql, Object obj) {
      // obj only supplies a class. Each row gets a fresh instance from its no-argument
      // constructor, filled by configProperties. No values are bound, so the SQL must carry no
      // placeholders.
      List result = new ArrayList();

      Session session = this.getSession();
      Connection conn = session.connection();

      PreparedStatement ps = null;
      ResultSet rs = null;

      try {
        ps = conn.prepareStatement(sql);

        rs = ps.executeQuery();
        while (rs.next()) {
          Object newObj = obj.getClass().newInstance();

          configProperties(rs, newObj);

          result.add(newObj);
        }
      } catch (Exception e) {
        // Any failure, including instantiation, surfaces as a BaseException carrying only the
        // original message.
        throw new BaseException(e.getMessage());
      } finally {
        this.closeSession(session);
        DbUtil.closeResultSet(rs);
        DbUtil.closeStatement(ps);
      }
      return result;
    }

    /**
     * Same mapping as the previous method, but binds params in order before executing.
     */
    public List findBySql(String sql,Object[] params,Object obj){
      Session session = this.getSession();
      Connection conn = session.connection();

      PreparedStatement ps = null;
      ResultSet rs = null;

      List result = new ArrayList();
      try {
        ps = conn.prepareStatement(sql);
        this.setParams(ps, params);
        rs = ps.executeQuery();

        while (rs.next()) {
          Object newObj = obj.getClass().newInstance();
          configProperties(rs, newObj);
          result.add(newObj);
        }
      } catch (Exception e) {
          e.printStackTrace();
          throw new BaseException(e.getMessage());
      } finally {
        this.closeSession(session);
        DbUtil.closeResultSet(rs);
        DbUtil.closeStatement(ps);
      }
      return result;
    }

    /**
     * 查询数据, 每行结果包装为PayXMLData
     * @param sql
     * @param params
     * @param obj
     * @return
     */
    public List findBySqlXML(String sql, Object[] params, Object obj){
        // Works like findBySql with params, but each filled bean is wrapped in a PayXMLData
        // through setDto. Failures are rethrown as RuntimeException around the cause.
        List result = new ArrayList();

        Session session = null;
        PreparedStatement pstm = null;
        ResultSet rs = null;

        try {
            session = this.getSession();
            Connection conn = session.connection();

            pstm = conn.prepareStatement(sql);
            this.setParams(pstm, params);
            rs = pstm.executeQuery();

            while (rs.next()) {
                Object object = obj.getClass().newInstance();
                configProperties(rs, object);
                PayXMLData dto2 = new PayXMLData();
                dto2.setDto(object);

                result.add(dto2);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            this.closeSession(session);
            DbUtil.closeResultSet(rs);
            DbUtil.closeStatement(pstm);
        }
        return result;
    }

    /**
     * JDBC indexes start at 1, so params[0] fills the first placeholder; a null or empty array
     * binds nothing.
     */
    protected void setParams(PreparedStatement ps, Object[] params) throws SQLException {
        if ((params == null) || (params.length == 0))
            return;

        for (int i = 1; i <= params.length; i++)
          ps.setObject(i, params[(i - 1)]);
    }

    /**
     * 功能:设置obj中的属性.使其值为rs中的值(根据属性名相同来设置!大写和小写)
     * @param rs
     * @param obj
     */
    private void configProperties(ResultSet rs, Object obj) {
        // Copies each column of the current row into the bean property named by the column in
        // lower case, through BeanUtils.setProperty, which converts the string to the property's
        // type. Numbers follow the same rule as in getHashMapByResultset: a null NUMERIC is set as
        // "0".
        try {
          String sColumName = null;
          ResultSetMetaData rsMeta = rs.getMetaData();
          int i = rsMeta.getColumnCount();
          String value = null;
          for (; i > 0; i--) {
            int columnType = rsMeta.getColumnType(i);

                        sColumName = rsMeta.getColumnName(i);
                        sColumName =sColumName.toLowerCase();
            if (columnType == Types.NUMERIC) {
              BigDecimal aa = rs.getBigDecimal(sColumName);
              value = aa ==null ? "0" : String.valueOf(aa) ;
            } else {
              value = rs.getString(sColumName);
            }
            BeanUtils.setProperty(obj, sColumName, value);
          }
        } catch (Exception e) {
            // Any reflection or SQL failure becomes a BaseException, which stops the calling query
            // at that row.
            throw new BaseException(e.getMessage());
        }
    }
}
