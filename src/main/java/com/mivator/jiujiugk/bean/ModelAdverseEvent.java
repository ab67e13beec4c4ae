package com.mivator.jiujiugk.bean;

import java.io.Serializable;

/**
 * Serializable with no serialVersionUID, so adding, removing or retyping a field changes the
 * computed id, and older serialized copies then fail to deserialize.
 */
public class ModelAdverseEvent implements Serializable {

    /**
     * id : 1
     * moth : 2
     * is_measure: 1 生病之后, 是否采取过保护行动？ 枚举 1.是, 2.否
     * wc_survey_id :  患者填报
     * outcome : 好转, self looking for  结果
     * outcome_at : 之后，一般有停止、好转、痊愈、其他等结果 结果填报日期
     * signature :
     * signature_at :
     * trait :  分为：既往不孕病史、既往不育病史、外阴瘙痒、白带异常 事件特征
     * attack_times : 间隔 时间
     * start_at : 开始 时间
     * over_at : 结束 时间
     * report : self looking for 事件报告
     * degree : 下肢沉重明显67.4 疾病程度
     * describe : 感染说明
     * title : 领取机构材料, asdad
     * test_relation : 不确定,不是, 检查过为重要不良事件
     * measure :  到目前为止，处理办法、对症处理
     * note : self looking for 备注
     * is_serious ： 是否重要不良事件 枚举 1.是，2否
     */

    int id;
    /**
     * Fields are package-private, so classes in this package can set them without going through
     * the setters.
     */
    int moth;
    /**
     * Both is_measure and is_serious use 1 for yes and 2 for no. The int default 0 means neither
     * value was given.
     */
    int is_measure;
    int wc_survey_id;
    String outcome;
    /**
     * outcome_at, signature_at, start_at and over_at are plain text and are never parsed here, so
     * their format is not checked.
     */
    String outcome_at;
    String signature;
    String signature_at;
    String trait;// 分为：既往不孕病史、既往不育病史、外阴瘙痒、白带异常 事件特征
    /**
     * attack_times is text, so any unit or range has to be read by the caller.
     */
    String attack_times;// 间隔 时间
    String start_at;// 开始 时间
    String over_at;// 结束 时间
    String report;// self looking for 事件报告
    String degree   ;// 下肢沉重明显67.4 疾病程度
    String describe      ;// 感染说明
    String title;// 领取机构材料, asdad
    String test_relation ;// 不确定,不是, 检查过为重要不良事件
    String measure;// 到目前为止，处理办法、对症处理
    String note        ;// self looking for 备注

    int is_serious   ;// 是否重要不良事件 枚举 1.是，2否
    /**
     * The key listing above does not include info or is_exit. Like any unset field, they stay null
     * or 0 until they are set.
     */
    String info;//补充信息
    int is_exit ;//退出时的身份

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMoth() {
        return moth;
    }

    public void setMoth(int moth) {
        this.moth = moth;
    }

    public int getIs_measure() {
        return is_measure;
    }

    public void setIs_measure(int is_measure) {
        this.is_measure = is_measure;
    }

    public int getWc_survey_id() {
        return wc_survey_id;
    }

    public void setWc_survey_id(int wc_survey_id) {
        this.wc_survey_id = wc_survey_id;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public String getOutcome_at() {
        return outcome_at;
    }

    public int getIs_exit() {
        return is_exit;
    }

    public void setIs_exit(int is_exit) {
        this.is_exit = is_exit;
    }

    public void setOutcome_at(String outcome_at) {
        this.outcome_at = outcome_at;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature_at() {
        return signature_at;
    }

    public void setSignature_at(String signature_at) {
        this.signature_at = signature_at;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTest_relation() {
        return test_relation;
    }

    public void setTest_relation(String test_relation) {
        this.test_relation = test_relation;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public void setIs_serious(int is_serious) {
        this.is_serious = is_serious;
    }

    public int getIs_serious() {
        return is_serious;
    }

    public String getTrait() {
        return trait;
    }

    public void setTrait(String trait) {
        this.trait = trait;
    }

    public String getAttack_times() {
        return attack_times;
    }

    public void setAttack_times(String attack_times) {
        this.attack_times = attack_times;
    }

    public String getStart_at() {
        return start_at;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public String getOver_at() {
        return over_at;
    }

    public void setOver_at(String over_at) {
        this.over_at = over_at;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
