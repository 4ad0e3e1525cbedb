/*
 * Base for workflows that holds the provider they work through, the shared profiler instance and a
 * fragment factory. The constructor creates a default factory, which setFragmentFactory can
 * replace afterwards.
 */
package io.mpos.workflow;

import io.mpos.transaction.workflow.FragmentFactory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;

public abstract class AbstractWorkflow {

	FragmentFactory mFragmentFactory;
	protected DefaultProvider mProvider;
	private Profiler mProfiler;

	public AbstractWorkflow(DefaultProvider provider) {
		mProfiler = Profiler.getInstance();
		mProvider = provider;
		mFragmentFactory = new FragmentFactory();
	}

	protected FragmentFactory getFragmentFactory() {
		return mFragmentFactory;
	}

	protected Profiler getProfiler() {
		return mProfiler;
	}

	public DefaultProvider getProvider() {
		return mProvider;
	}

	public void setFragmentFactory(FragmentFactory factory) {
		this.mFragmentFactory = factory;
	}
}
