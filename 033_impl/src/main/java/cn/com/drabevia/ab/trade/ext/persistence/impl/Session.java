/*
 * Per-caller state for nested transactions and batching. Each start raises transactionDepth and
 * pushes a fresh commit-required flag onto the front of commitRequiredStack. The same flag object
 * is also appended to commitRequiredList. Each nested end pops only the stack. isCommitLost
 * therefore still sees the flags of levels that have already ended. setTransaction clears the list
 * and, when given null, zeroes the depth.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl;

import cn.com.drabevia.ab.trade.ext.persistence.ITransactionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Session {

	private Batch batch;
	/**
	 * Holds every flag created since the last setTransaction, including popped ones, so an outer
	 * end can detect an inner level left with commit required.
	 */
	private List<AtomicBoolean> commitRequiredList = new ArrayList<AtomicBoolean>(1);

	/**
	 * Index 0 is the innermost level; isCommitRequired and setCommitRequired read index 0 and
	 * throw IndexOutOfBoundsException unless increaseTransactionDepth has run first.
	 */
	private List<AtomicBoolean> commitRequiredStack = new ArrayList<AtomicBoolean>(1);

	private boolean inBatch;

	private boolean inBatchTransaction;

	private int requestStackDepth;

	private Transaction transaction;

	private int transactionDepth;

	private ITransactionManager transactionManager;
	private TransactionState transactionState;

	public void decreaseRequestStackDepth() {
		requestStackDepth--;
	}

	public void decreaseTransactionDepth() {
		transactionDepth--;
		commitRequiredStack.remove(0);
	}

	public Batch getBatch() {
		return batch;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public ITransactionManager getTransactionManager() {
		return transactionManager;
	}

	public TransactionState getTransactionState() {
		return transactionState;
	}

	public void increaseRequestStackDepth() {
		requestStackDepth++;
	}

	public void increaseTransactionDepth() {
		transactionDepth++;
		// One AtomicBoolean is shared by both lists, so setting it through the stack is visible to
		// isCommitLost.
		AtomicBoolean b = new AtomicBoolean();
		commitRequiredList.add(b);
		commitRequiredStack.add(0, b);
	}

	public boolean isCommitLost() {
		for (AtomicBoolean b : commitRequiredList) {
			if (b.get()) {
				return true;
			}
		}
		return false;
	}

	public boolean isCommitRequired() {
		return commitRequiredStack.get(0).get();
	}

	public boolean isInBatch() {
		return inBatch;
	}

	public boolean isInBatchTransaction() {
		return inBatchTransaction;
	}

	public boolean isInTransactionDepthOne() {
		if (transactionDepth == 1) {
			return true;
		}
		return false;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	public void setCommitRequired(boolean commitRequired) {
		commitRequiredStack.get(0).set(commitRequired);
	}

	public void setInBatch(boolean inBatch) {
		this.inBatch = inBatch;
	}

	public void setInBatchTransaction(boolean inBatchTransaction) {
		this.inBatchTransaction = inBatchTransaction;
	}

	/**
	 * Passing null also resets depth to 0; for example, after two starts and an end at depth one,
	 * the next start begins again at depth 1.
	 */
	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
		commitRequiredList.clear();
		commitRequiredList.clear();
		if (transaction == null) {
			transactionDepth = 0;
		}
	}

	public void setTransactionManager(ITransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}


	public void setTransactionState(TransactionState transactionState) {
		this.transactionState = transactionState;
	}

}
