/*
 * Holds one session's persistence state: the current transaction, its manager, an optional batch
 * and flags, plus counters for transaction and request nesting. Each increaseTransactionDepth call
 * creates a fresh commit flag. It puts the flag at the front of a stack and appends it to a list.
 * setCommitRequired and isCommitRequired act on the innermost flag, decreaseTransactionDepth pops
 * it, and isCommitLost scans every flag recorded since the last setTransaction. On an empty stack,
 * those three methods log an SQLException instead of throwing.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Session {

	private static final Log logger = LogFactory.getLog(Session.class);

	/*
	 * 事务调用层数
	 */
	private int transactionDepth;

	/*
	 * 请求调用层数
	 */
	private int requestStackDepth;

	private ITransactionManager transactionManager;
	private Transaction transaction;
	private Batch batch;
	private boolean inBatchTransaction;
	private TransactionState transactionState;
	/**
	 * Index 0 is the innermost nesting level. Its AtomicBoolean objects are the same ones held in
	 * commitRequiredList, so a flag set through the stack is also seen through the list.
	 */
	private List<AtomicBoolean> commitRequiredStack = new ArrayList<AtomicBoolean>(1);
	/**
	 * Flags stay here after their level is popped from the stack, and only setTransaction clears
	 * them.
	 */
	private List<AtomicBoolean> commitRequiredList = new ArrayList<AtomicBoolean>(1);
	private boolean inBatch;

	public void decreaseRequestStackDepth() {
		requestStackDepth--;
	}

	public void decreaseTransactionDepth() {
		// When calls are unbalanced, the error is logged and the method returns, leaving
		// transactionDepth unchanged.
		if (this.commitRequiredStack.size() == 0) {
			Exception e = new SQLException("sql error has happened，check the paras,transactionDepth: " + this.transactionDepth + "  commitRequiredList: " + this.commitRequiredList.size() + "  commitRequiredStack: " + this.commitRequiredStack.size());
			logger.error(e.getMessage(), e);
			return;
		}
		this.transactionDepth--;
		// Only the stack drops the innermost flag; commitRequiredList keeps it, so isCommitLost
		// can still see it.
		this.commitRequiredStack.remove(0);
	}

	public Batch getBatch() {
		return batch;
	}

	public int getRequestStackDepth() {
		return requestStackDepth;
	}

	public Transaction getTransaction() {
		return this.transaction;
	}

	public ITransactionManager getTransactionManager() {
		return this.transactionManager;
	}

	public TransactionState getTransactionState() {
		return transactionState;
	}

	public void increaseRequestStackDepth() {
		requestStackDepth++;
	}

	public void increaseTransactionDepth() {
		this.transactionDepth++;
		AtomicBoolean commitRequired = new AtomicBoolean();
		this.commitRequiredList.add(commitRequired);
		// Inserting at index 0 keeps the newest level in front. After two calls the stack is
		// [inner, outer] and the list is [outer, inner].
		this.commitRequiredStack.add(0, commitRequired);
	}

	/**
	 * For example, if an inner level sets its flag to true and is then popped, isCommitRequired at
	 * the outer level returns false while this method returns true.
	 */
	public boolean isCommitLost() {
		for (AtomicBoolean b : this.commitRequiredList) {
			if (b.get()) {
				return true;
			}
		}
		return false;
	}

	public boolean isCommitRequired() {
		if (this.commitRequiredStack.size() == 0) {
			Exception e = new SQLException("sql error has happened，check the paras,transactionDepth: " + this.transactionDepth + "  commitRequiredList: " + this.commitRequiredList.size() + "  commitRequiredStack: " + this.commitRequiredStack.size());
			logger.error(e.getMessage(), e);
			return false;
		}
		return this.commitRequiredStack.get(0).get();
	}

	public boolean isInBatch() {
		return inBatch;
	}

	public boolean isInBatchTransaction() {
		return this.inBatchTransaction;
	}

	public boolean isInTransactionDepthOne() {

		if (this.transactionDepth == 1) {
			return true;
		}
		return false;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	public void setCommitRequired(boolean commitRequired) {
		if (this.commitRequiredStack.size() == 0) {
			Exception e = new SQLException("sql error has happened，check the paras,transactionDepth: " + this.transactionDepth + "  commitRequiredList: " + this.commitRequiredList.size() + "  commitRequiredStack: " + this.commitRequiredStack.size());
			logger.error(e.getMessage(), e);
			// With an empty stack, a level is created first so that get(0) below has an element;
			// transactionDepth becomes 1.
			this.increaseTransactionDepth();
		}
		this.commitRequiredStack.get(0).set(commitRequired);
	}

	public void setInBatch(boolean inBatch) {
		this.inBatch = inBatch;
	}

	public void setInBatchTransaction(boolean inBatchTransaction) {
		this.inBatchTransaction = inBatchTransaction;
	}

	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
		// The list is cleared on every call. The stack and depth are reset only for null, so
		// nested levels survive when a non-null transaction replaces another.
		this.commitRequiredList.clear();
		if (transaction == null) {
			this.transactionDepth = 0;
			this.commitRequiredStack.clear();
		}
	}

	public void setTransactionManager(ITransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	public void setTransactionState(TransactionState transactionState) {
		this.transactionState = transactionState;
	}
}
