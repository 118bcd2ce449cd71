/*
 * Wraps each connection of the target data source in a proxy, which also wraps the statements and
 * result sets it hands out, so that getBlob answers a ThinBlob holding a copy of the blob's bytes.
 * Writes through its streams or setBytes change only that copy.
 */
package com.milatec.pf.util.dao.springdao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

import weblogic.jdbc.vendor.oracle.OracleThinBlob;

/**
 * Part of the platform's data access stand-in: the connections the sessions work on, as the
 * application server hands them to the services. A blob read from a result set is the server's
 * Oracle blob (OracleThinBlob): the services write its content through getBinaryOutputStream and
 * store it back with setBlob.
 */
public class LobDataSource extends DelegatingDataSource {

	public LobDataSource(DataSource target) {
		super(target);
	}

	public Connection getConnection() throws SQLException {
		return (Connection) wrap(super.getConnection(), Connection.class);
	}

	public Connection getConnection(String user, String password) throws SQLException {
		return (Connection) wrap(super.getConnection(user, password), Connection.class);
	}

	private static Object wrap(final Object target, Class type) {
		return Proxy.newProxyInstance(LobDataSource.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				Object result;
				try {
					result = m.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getTargetException();
				}
				if (result instanceof Blob && m.getName().equals("getBlob"))
					return new ThinBlob((Blob) result);
				Class r = m.getReturnType();
				if (result != null && r.isInterface()
						&& (Statement.class.isAssignableFrom(r) || ResultSet.class.isAssignableFrom(r)))
					return wrap(result, r);
				return result;
			}
		});
	}

	/** A blob whose content is held here; written through a stream, read back as written. */
	static class ThinBlob implements OracleThinBlob {

		private byte[] content;

		ThinBlob(Blob blob) throws SQLException {
			content = blob.getBytes(1, (int) blob.length());
		}

		public OutputStream getBinaryOutputStream() {
			return new ByteArrayOutputStream() {
				public void flush() {
					content = toByteArray();
				}

				public void write(byte[] b, int off, int len) {
					super.write(b, off, len);
					flush();
				}

				public void write(int b) {
					super.write(b);
					flush();
				}
			};
		}

		public long length() {
			return content.length;
		}

		public byte[] getBytes(long pos, int length) {
			int from = (int) pos - 1;
			int n = Math.max(0, Math.min(length, content.length - from));
			byte[] b = new byte[n];
			System.arraycopy(content, from, b, 0, n);
			return b;
		}

		public InputStream getBinaryStream() {
			return new ByteArrayInputStream(content);
		}

		public InputStream getBinaryStream(long pos, long length) {
			return new ByteArrayInputStream(content, (int) pos - 1, (int) length);
		}

		public long position(byte[] pattern, long start) {
			return new String(content, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf(
					new String(pattern, java.nio.charset.StandardCharsets.ISO_8859_1), (int) start - 1) + 1;
		}

		public long position(Blob pattern, long start) throws SQLException {
			return position(pattern.getBytes(1, (int) pattern.length()), start);
		}

		public int setBytes(long pos, byte[] bytes) {
			return setBytes(pos, bytes, 0, bytes.length);
		}

		public int setBytes(long pos, byte[] bytes, int offset, int len) {
			int from = (int) pos - 1;
			byte[] b = new byte[Math.max(content.length, from + len)];
			System.arraycopy(content, 0, b, 0, content.length);
			System.arraycopy(bytes, offset, b, from, len);
			content = b;
			return len;
		}

		public OutputStream setBinaryStream(long pos) {
			return getBinaryOutputStream();
		}

		public void truncate(long len) {
			byte[] b = new byte[(int) len];
			System.arraycopy(content, 0, b, 0, (int) len);
			content = b;
		}

		/**
		 * Releases nothing and leaves the blob usable in this stub, unlike JDBC's Blob.free, after
		 * which the blob's methods throw SQLException.
		 */
		public void free() {
		}
	}
}
