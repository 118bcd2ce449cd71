package com.milatec.pf.util.dao.springdao;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

import com.milatec.pf.util.Settings;

/**
 * Stand-in for the platform's database: the one database of this client (setting db.url, by
 * default an H2 file database in Oracle mode under ~/.untax) and its Hibernate session factory
 * over every mappingfiles/untax/*.hbm.xml. A database without tables gets the db/*.sql scripts
 * of the classpath run in name order.
 */
public class Database {

	public static final String DEFAULT_URL = "jdbc:h2:file:~/.untax/untaxdb;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1";

	private static Database instance;

	private DataSource dataSource;
	private SessionFactory sessionFactory;

	public static synchronized Database get() {
		if (instance == null)
			instance = new Database();
		return instance;
	}

	private Database() {
		String url = Settings.get("db.url", DEFAULT_URL);
		if (url.startsWith("jdbc:h2:")) {
			if (url.toUpperCase().indexOf("MODE=") < 0)
				url += ";MODE=Oracle";
			if (url.toUpperCase().indexOf("DEFAULT_NULL_ORDERING=") < 0)
				url += ";DEFAULT_NULL_ORDERING=HIGH";
			// words Oracle takes as column names (the project's SQL names columns year and value)
			if (url.toUpperCase().indexOf("NON_KEYWORDS=") < 0)
				url += ";NON_KEYWORDS=YEAR,VALUE";
		}
		dataSource = new DriverManagerDataSource(url, Settings.get("db.user", "sa"), Settings.get("db.password", ""));
		try {
			if (isNew())
				runScripts();
			LocalSessionFactoryBean bean = new LocalSessionFactoryBean();
			bean.setDataSource(new LobDataSource(dataSource));
			bean.setMappingLocations(new PathMatchingResourcePatternResolver().getResources("classpath*:mappingfiles/untax/*.hbm.xml"));
			Properties p = new Properties();
			p.setProperty("hibernate.dialect", "org.hibernate.dialect.Oracle10gDialect");
			// one connection per session until it is closed: callers work on session.connection()
			p.setProperty("hibernate.connection.release_mode", "on_close");
			bean.setHibernateProperties(p);
			bean.afterPropertiesSet();
			sessionFactory = bean.getObject();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("database " + url + ": " + e.getMessage(), e);
		}
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/** A new connection (auto-commit); the caller closes it. */
	public Connection getConnection() throws SQLException {
		return dataSource.getConnection();
	}

	private boolean isNew() throws SQLException {
		Connection conn = getConnection();
		try {
			ResultSet rs = conn.getMetaData().getTables(null, conn.getSchema(), "%", new String[] { "TABLE" });
			boolean none = !rs.next();
			rs.close();
			return none;
		} finally {
			conn.close();
		}
	}

	/** Every db/*.sql of the classpath, in name order; a statement ends with ; at a line's end. */
	private void runScripts() throws Exception {
		Resource[] scripts = new PathMatchingResourcePatternResolver().getResources("classpath*:db/*.sql");
		Arrays.sort(scripts, new Comparator() {
			public int compare(Object a, Object b) {
				return ((Resource) a).getFilename().compareTo(((Resource) b).getFilename());
			}
		});
		Connection conn = getConnection();
		try {
			Statement st = conn.createStatement();
			for (int i = 0; i < scripts.length; i++) {
				BufferedReader in = new BufferedReader(new InputStreamReader(scripts[i].getInputStream(), "UTF-8"));
				StringBuffer stmt = new StringBuffer();
				String line;
				while ((line = in.readLine()) != null) {
					String t = line.trim();
					if (stmt.length() == 0 && (t.length() == 0 || t.startsWith("--")))
						continue;
					stmt.append(line).append('\n');
					if (t.endsWith(";")) {
						String sql = stmt.toString().trim();
						sql = sql.substring(0, sql.length() - 1);
						try {
							st.execute(sql);
						} catch (SQLException e) {
							throw new SQLException(scripts[i].getFilename() + ": " + e.getMessage(), e);
						}
						stmt.setLength(0);
					}
				}
				in.close();
			}
			st.close();
		} finally {
			conn.close();
		}
	}
}
