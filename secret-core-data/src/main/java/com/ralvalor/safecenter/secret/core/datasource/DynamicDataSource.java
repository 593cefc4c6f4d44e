/*
 * Routes each getConnection call using a thread-local flag. read sets the flag for the duration of
 * one supplier and clears it in finally, even when the supplier throws. While the flag is set and
 * a slave is registered, current() picks slaves in round-robin order; otherwise it returns the
 * master.
 */
package com.ralvalor.safecenter.secret.core.datasource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.AbstractDataSource;

/**
 * 动态数据库群：写操作使用主库，read中的查询轮流使用从库（无从库时使用主库）
 */
public class DynamicDataSource extends AbstractDataSource {

    private static final ThreadLocal<Boolean> READ = new ThreadLocal<>();

    private final DataSource master;

    /**
     * Copy-on-write, so addSlave can run while other threads are picking slaves.
     */
    private final List<DataSource> slaves = new CopyOnWriteArrayList<>();

    private final AtomicInteger next = new AtomicInteger();

    public DynamicDataSource(DataSource master) {
        this.master = master;
    }

    public void addSlave(DataSource slave) {
        slaves.add(slave);
    }

    public <T> T read(Supplier<T> query) {
        READ.set(Boolean.TRUE);
        try {
            return query.get();
        } finally {
            READ.remove();
        }
    }

    private DataSource current() {
        if (READ.get() == null || slaves.isEmpty()) {
            return master;
        }
        // floorMod keeps the index non-negative after the counter wraps past Integer.MAX_VALUE:
        // with 3 slaves, a counter of -1 gives index 2, where % would give -1.
        return slaves.get(Math.floorMod(next.getAndIncrement(), slaves.size()));
    }

    @Override
    public Connection getConnection() throws SQLException {
        return current().getConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return current().getConnection(username, password);
    }
}
