/*
 * Searches every patient held in CommonField.patientGroupsCommon and patientGroupsExpert.
 * updateDataSource flattens those groups into originalData, and it must run before a filter can
 * match anything. The filter keeps patients whose real name contains the typed text and publishes
 * them into models, which getCount, getItem and getView read. Each row shows the name with a label
 * chosen by getIs_consultation.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.model.ModelPatient;
import com.mivator.jiujiugk.model.ModelPatientGroup;

import java.util.ArrayList;
import java.util.List;

public class AdapterSearchPatient extends AdapterMyBase implements
		Filterable {

	/**
	 * Flattened patients from all groups. It is locked on itself because Filter runs
	 * performFiltering on a worker thread while updateDataSource may rebuild the list.
	 */
	private List<ModelPatient> originalData = new ArrayList<ModelPatient>();
	private List<ModelPatient> models = new ArrayList<ModelPatient>();

	public AdapterSearchPatient(Context mContext) {
		super(mContext);
	}

	private void initPatients() {
		originalData.clear();
		// Common groups are added before expert groups, so matches keep that order; a patient
		// present in both is added twice.
		addToPatients(CommonField.patientGroupsCommon);
		addToPatients(CommonField.patientGroupsExpert);
	}

	private void addToPatients(List<ModelPatientGroup> groups) {
		if (groups != null) {
			int count = groups.size();
			for (int i = 0; i < count; i++) {
				List<ModelPatient> tempPatients = groups.get(i).getPatient();
				if (tempPatients != null) {
					int count2 = tempPatients.size();
					for (int j = 0; j < count2; j++) {
						originalData.add(tempPatients.get(j));
					}
				}
			}
		}
	}

	public void updateDataSource() {
		synchronized (originalData) {
			initPatients();
		}
	}

	@Override
	public Filter getFilter() {

		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults result = new FilterResults();
				// A null or empty constraint returns FilterResults with null values, so
				// publishResults sets models to null and the list shows nothing rather than
				// everyone.
				if (constraint != null && constraint.length() != 0) {
					List<ModelPatient> list = new ArrayList<ModelPatient>();
					synchronized (originalData) {
						int count = originalData.size();
						for (int i = 0; i < count; i++) {
							// A case-sensitive substring test: a typed fragment matches any real
							// name that contains it anywhere.
							if (originalData.get(i).getRealname()
									.contains(constraint))
								list.add(originalData.get(i));
						}
					}
					result.count = list.size();
					result.values = list;
				}
				return result;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				models = (List<ModelPatient>) results.values;

				// With no matches the adapter is invalidated; otherwise the rows are redrawn from
				// the new models.
				if (models == null || models.size() == 0) {
					notifyDataSetInvalidated();
				} else {
					notifyDataSetChanged();
				}
			}
		};
	}

	@Override
	public int getCount() {

		return models == null ? 0 : models.size();
	}

	@Override
	public String getItem(int position) {

		ModelPatient patient = models.get(position);
		// A getIs_consultation value of 0 selects the first label in parentheses after the name;
		// any other value selects the second.
		return patient.getRealname()
				+ "("
				+ (patient.getIs_consultation() == 0 ? "咨询患者" : "会诊患者")
				+ ")";
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView tv = null;
		if (convertView == null)
			tv = (TextView) mInfalter.inflate(R.layout.simple_text, null);
		else
			tv = (TextView) convertView;

		final ModelPatient temp = models.get(position);
		tv.setText(getItem(position));
		// The row's tag holds the ModelPatient itself, while the shown text is the labelled string
		// from getItem.
		tv.setTag(temp);
		return tv;
	}
}
