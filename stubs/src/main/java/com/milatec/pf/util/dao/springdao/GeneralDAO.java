package com.milatec.pf.util.dao.springdao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.EntityMode;
import org.hibernate.PropertyAccessException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import com.milatec.pf.util.DTO;
import com.milatec.pf.util.XMLData;

/**
 * Stand-in for the platform's general data access object, on the one database of this client
 * (Database): SQL through JDBC on the DAO's Hibernate session, rows as XMLData keyed by lower-case
 * column label with text values (null stays null); records given as XMLData (table_name = mapped
 * class) saved and deleted through Hibernate. The Oracle forms H2 lacks are rewritten by
 * SqlBridge.
 * <p>
 * It does not extend Spring's HibernateDaoSupport: there getSession() is protected and final,
 * while the project's services call dao.getSession() from their own packages; the
 * HibernateTemplate that subclasses use is given by getHibernateTemplate().
 */
public class GeneralDAO {

	private Session session;
	private HibernateTemplate template;

	public GeneralDAO() {
	}

	public SessionFactory getSessionFactory() {
		return Database.get().getSessionFactory();
	}

	public HibernateTemplate getHibernateTemplate() {
		if (template == null) {
			template = new HibernateTemplate(getSessionFactory());
			template.setFlushMode(HibernateTemplate.FLUSH_EAGER); // written at once, as the SQL after it reads
		}
		return template;
	}

	/**
	 * The session of the service call running on this thread (see BeanFactoryUtil), as one whose
	 * close() leaves it open for the rest of the call; outside a call the DAO's own session, opened
	 * when there is none (or it was closed).
	 */
	public synchronized Session getSession() {
		if (TransactionSynchronizationManager.hasResource(getSessionFactory()))
			return (Session) getHibernateTemplate().execute(new HibernateCallback() {
				public Object doInHibernate(Session s) {
					return s;
				}
			});
		if (session == null || !session.isOpen())
			session = getSessionFactory().openSession();
		return session;
	}

	public synchronized void closeSession(Session s) {
		if (s != null && s.isOpen())
			s.close();
		if (s == session)
			session = null;
	}

	public void flush() {
		getSession().flush();
	}

	public void clear() {
		getSession().clear();
	}

	// ------------------------------------------------------------------ SQL

	public List findBySql(String sql) {
		return findBySql(sql, null);
	}

	/** The rows of a query, each an XMLData of lower-case column label to text value. */
	public synchronized List findBySql(String sql, Object[] params) {
		Connection conn = getSession().connection();
		try {
			String q = SqlBridge.rewrite(sql, conn);
			Statement st = params == null ? conn.createStatement() : prepare(conn, q, params);
			try {
				ResultSet rs = params == null ? st.executeQuery(q) : ((PreparedStatement) st).executeQuery();
				return rows(rs);
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new UncategorizedSQLException("findBySql", sql, e);
		}
	}

	public int executeBySql(String sql) {
		return executeBySql(sql, null);
	}

	/**
	 * Runs an insert, update, delete or DDL statement; the rows it changed. A query run this way
	 * (the project's SQL tests so for rows) answers the number of its rows.
	 */
	public synchronized int executeBySql(String sql, Object[] params) {
		Connection conn = getSession().connection();
		try {
			String q = SqlBridge.rewrite(sql, conn);
			if (q.trim().toLowerCase().startsWith("select"))
				return findBySql(sql, params).size();
			Statement st = params == null ? conn.createStatement() : prepare(conn, q, params);
			try {
				if (params == null)
					return st.executeUpdate(q);
				return ((PreparedStatement) st).executeUpdate();
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new UncategorizedSQLException("executeBySql", sql, e);
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}

	private static List rows(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		String[] keys = new String[n];
		for (int c = 0; c < n; c++) // a bare function (newid) is labelled as Oracle does, without "()"
			keys[c] = md.getColumnLabel(c + 1).toLowerCase().replaceAll("^(public\\.)?(\\w+)\\(\\)$", "$2");
		List list = new ArrayList();
		while (rs.next()) {
			XMLData row = new XMLData();
			for (int c = 0; c < n; c++)
				if (!row.containsKey(keys[c])) // two columns of one label (select * over a join): the first table's
					row.put(keys[c], text(rs.getObject(c + 1)));
			list.add(row);
		}
		rs.close();
		return list;
	}

	/** A column value as the platform gives it: text (numbers without trailing zeros). */
	private static Object text(Object v) throws SQLException {
		if (v == null || v instanceof String)
			return v;
		if (v instanceof BigDecimal)
			return plain((BigDecimal) v);
		if (v instanceof Double || v instanceof Float)
			return plain(new BigDecimal(v.toString()));
		if (v instanceof Timestamp)
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Timestamp) v);
		if (v instanceof java.util.Date)
			return new SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) v);
		if (v instanceof Clob)
			return ((Clob) v).getSubString(1, (int) ((Clob) v).length());
		if (v instanceof Blob || v instanceof byte[])
			return v;
		return v.toString();
	}

	private static String plain(BigDecimal d) {
		return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
	}

	// ------------------------------------------------------------------ Hibernate

	/**
	 * Saves a record: table_name names the mapped class, the other keys its properties (or
	 * columns), matched ignoring case and underscores; the values are converted to the
	 * properties' types. An existing record (same id) is updated with the keys given.
	 */
	public synchronized void saveorUpdate(XMLData data) {
		Session s = getSession();
		s.clear(); // a service call works on the records as stored now, not as an earlier call left them
		Object entity = entity(s, data, true);
		s.saveOrUpdate(entity);
		s.flush();
	}

	public synchronized void saveOrUpdateAll2(List datas) {
		for (int i = 0; i < datas.size(); i++)
			saveorUpdate((XMLData) datas.get(i));
	}

	/** Saves mapped objects. */
	public synchronized void saveOrUpdateAll(List entities) {
		Session s = getSession();
		s.clear(); // as saveorUpdate: objects an earlier call left in the session are not these
		for (int i = 0; i < entities.size(); i++)
			s.saveOrUpdate(entities.get(i));
		s.flush();
	}

	/** Stores a new mapped object. */
	public synchronized void save(Object entity) {
		Session s = getSession();
		s.save(entity);
		s.flush();
	}

	/** Stores the changes of a mapped object that is stored already. */
	public synchronized void update(Object entity) {
		Session s = getSession();
		s.merge(entity);
		s.flush();
	}

	/** Deletes the record of table_name whose id the data holds. */
	public synchronized void delete(XMLData data) {
		Session s = getSession();
		s.clear();
		Object entity = entity(s, data, false);
		if (entity != null) {
			s.delete(entity);
			s.flush();
		}
	}

	public synchronized List findByHql(String hql) {
		getSession().clear();
		return getSession().createQuery(hql).list();
	}

	/** Mapped objects as XMLData keyed by lower-case column name, with text values. */
	public List getClientMap(List entities) {
		List list = new ArrayList();
		for (int i = 0; entities != null && i < entities.size(); i++) {
			Object e = entities.get(i);
			AbstractEntityPersister p = persister(e.getClass().getName());
			XMLData row = new XMLData();
			try {
				row.put(p.getIdentifierColumnNames()[0].toLowerCase(), text(p.getIdentifier(e, EntityMode.POJO)));
				String[] props = p.getPropertyNames();
				for (int k = 0; k < props.length; k++)
					row.put(p.getPropertyColumnNames(props[k])[0].toLowerCase(), text(p.getPropertyValue(e, props[k], EntityMode.POJO)));
			} catch (SQLException ex) {
				throw new UncategorizedSQLException("getClientMap", null, ex);
			}
			list.add(row);
		}
		return list;
	}

	private AbstractEntityPersister persister(String entityName) {
		ClassMetadata md = getSessionFactory().getClassMetadata(entityName);
		if (md == null)
			throw new DataAccessResourceFailureException("no mapping for " + entityName);
		return (AbstractEntityPersister) md;
	}

	/**
	 * The mapped object for data: the stored one of its id (or, when create is set and there is
	 * none, a new one) with the data's values set. Null when it is not stored and create is false.
	 */
	private Object entity(Session s, XMLData data, boolean create) {
		String name = String.valueOf(data.get("table_name"));
		AbstractEntityPersister p = persister(name);
		// normalised property and column names -> property name (the id under "")
		Map names = new HashMap();
		String[] props = p.getPropertyNames();
		for (int k = 0; k < props.length; k++) {
			names.put(norm(props[k]), props[k]);
			names.put(norm(p.getPropertyColumnNames(props[k])[0]), props[k]);
		}
		names.put(norm(p.getIdentifierPropertyName()), "");
		names.put(norm(p.getIdentifierColumnNames()[0]), "");

		Serializable id = null;
		for (Iterator it = data.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if ("".equals(names.get(norm(String.valueOf(e.getKey())))) && e.getValue() != null)
				id = (Serializable) DTO.convert(e.getValue(), p.getIdentifierType().getReturnedClass());
		}
		Object entity = id == null ? null : s.get(name, id);
		if (entity == null) {
			if (!create)
				return null;
			try {
				entity = p.getMappedClass(EntityMode.POJO).getDeclaredConstructor().newInstance();
			} catch (Exception ex) {
				throw new DataAccessResourceFailureException("cannot create " + name, ex);
			}
			if (id != null)
				p.setIdentifier(entity, id, EntityMode.POJO);
		}
		for (Iterator it = data.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			String prop = (String) names.get(norm(String.valueOf(e.getKey())));
			if (prop == null || prop.length() == 0)
				continue;
			Object v = DTO.convert(e.getValue(), p.getPropertyType(prop).getReturnedClass());
			try {
				p.setPropertyValue(entity, prop, v, EntityMode.POJO);
			} catch (PropertyAccessException ex) {
				// no value for a primitive property: it keeps its own
				if (v != null)
					throw ex;
			}
		}
		return entity;
	}

	private static String norm(String name) {
		return name.replace("_", "").toLowerCase();
	}
}
